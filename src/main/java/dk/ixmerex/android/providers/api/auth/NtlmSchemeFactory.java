/*
 * Gives Apache httpclient NTLM authentication through an NTLMScheme whose engine builds the
 * messages with jcifs. The scheme first asks for a Type 1 negotiate message. It then passes the
 * server's Base64 Type 2 challenge and the credentials to get a Type 3 response, and both messages
 * travel as Base64 strings. Each newInstance call creates a new scheme and engine.
 */
package dk.ixmerex.android.providers.api.auth;

import java.io.IOException;

import jcifs.ntlmssp.NtlmFlags;
import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.util.Base64;

import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeFactory;
import org.apache.http.impl.auth.NTLMEngine;
import org.apache.http.impl.auth.NTLMEngineException;
import org.apache.http.impl.auth.NTLMScheme;
import org.apache.http.params.HttpParams;

/** NTLM authentication for httpclient, with the NTLM messages made by jcifs. */
public class NtlmSchemeFactory implements AuthSchemeFactory {

    public AuthScheme newInstance(HttpParams params) {
        return new NTLMScheme(new JcifsEngine());
    }

    static final class JcifsEngine implements NTLMEngine {
        /**
         * The flags offered in Type 1. The Type 3 flags are the server's Type 2 flags ANDed with
         * these plus Unicode, so only options both sides offered stay set.
         */
        static final int TYPE_1_FLAGS = NtlmFlags.NTLMSSP_NEGOTIATE_56 | NtlmFlags.NTLMSSP_NEGOTIATE_128
                | NtlmFlags.NTLMSSP_NEGOTIATE_NTLM2 | NtlmFlags.NTLMSSP_NEGOTIATE_ALWAYS_SIGN
                | NtlmFlags.NTLMSSP_REQUEST_TARGET;

        public String generateType1Msg(String domain, String workstation) throws NTLMEngineException {
            return Base64.encode(new Type1Message(TYPE_1_FLAGS, domain, workstation).toByteArray());
        }

        public String generateType3Msg(String username, String password, String domain, String workstation,
                                       String challenge) throws NTLMEngineException {
            try {
                Type2Message type2 = new Type2Message(Base64.decode(challenge));
                Type3Message type3 = new Type3Message(type2, password, domain, username, workstation,
                        type2.getFlags() & (TYPE_1_FLAGS | NtlmFlags.NTLMSSP_NEGOTIATE_UNICODE));
                return Base64.encode(type3.toByteArray());
            } catch (IOException ex) {
                // An IOException from parsing the challenge reaches httpclient as an
                // NTLMEngineException.
                throw new NTLMEngineException("Invalid NTLM type 2 message", ex);
            }
        }
    }
}
