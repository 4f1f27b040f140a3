/*
 * Gives Apache HttpClient TLS sockets that send the host name via SNI from Android 4.2 on and
 * check the peer against the platform hostname verifier. connectSocket and the layered
 * createSocket both open a fresh SSL connection to host and port, closing the plain socket first
 * when asked, so a socket passed in is never used for TLS traffic.
 */
package dk.ixmerex.android.providers.rest;

import android.annotation.TargetApi;
import android.net.SSLCertificateSocketFactory;
import android.os.Build;

import dk.ixmerex.android.providers.util.AppLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpParams;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class TlsSniSocketFactory 
	implements LayeredSocketFactory  {


	  /**
	   * Shared by all instances to match the peer against the requested host.
	   */
	  static final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
	  
	@Override
	  public Socket connectSocket( Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params ) throws IOException {
		return createSocket( sock, host, port, true );
	  }

	  @Override
	  public Socket createSocket() {
		return new Socket();
	  }

	  @Override
	  public boolean isSecure( Socket s ) {
	    // Only an SSLSocket that has been connected counts as secure; other sockets never do.
	    if ( s instanceof SSLSocket ) {
	      return ( ( SSLSocket )s ).isConnected();
	    }
	    return false;
	  }

	  @Override
	  public  Socket createSocket( 
				          Socket plainSocket, 
				          String host, 
				          int port,
				          boolean autoClose ) 
	    throws IOException {

	    if ( autoClose ) {
	      plainSocket.close();
	    }

	    // Handshake timeout 0 means no limit; connecting by address leaves the socket without a
	    // host name, so SNI and the name check are added below.
	    SSLCertificateSocketFactory factory = ( SSLCertificateSocketFactory )SSLCertificateSocketFactory.getDefault( 0 );
	    SSLSocket sslSocket= ( SSLSocket )factory.createSocket(
	        InetAddress.getByName( host ), port );
	    
		// setHostname exists only from API 17, so older devices connect without SNI.
		if ( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
		  AppLog.verbose("TlsSniSocketFactory", "Setting SNI hostname");
	      factory.setHostname( sslSocket, host );
		}
		else {
		  AppLog.verbose("TlsSniSocketFactory", "No SNI support below Android 4.2!");
		}

	    // verify hostname
	    SSLSession session = sslSocket.getSession();
	    if ( ! TlsSniSocketFactory.hostnameVerifier.verify( host, session ) )
	      throw new SSLPeerUnverifiedException("Cannot verify hostname: " + host);
	    
	    AppLog.verbose("TlsSniSocketFactory", "Established " +  session.getProtocol() + " connection with " + session.getPeerHost() + " using " + session.getCipherSuite());
	    return sslSocket;
	  }

}
