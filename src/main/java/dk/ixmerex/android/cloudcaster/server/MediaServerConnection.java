/*
 * Answers one request on an accepted socket: it reads the request line and headers, looks up the
 * MediaServerSession named by the path through MediaServerHelper, and sends either a header-only
 * reply or the file bytes. A bytes Range header is cut down to its first range and answered with
 * 206 and Content-Range, or with 416 when it cannot be satisfied. Every reply goes through
 * writeHeaders, which adds Connection: close, and the finally block closes the socket, so each
 * connection carries one request. For GET, the body is read from the session's provider, starting
 * at the range start.
 */
package dk.ixmerex.android.cloudcaster.server;

import dk.ixmerex.android.util.AppLog;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Locale;

// Answers one HTTP request to the media server: GET or HEAD of /<id>/<name>, with a single byte range if asked
class MediaServerConnection implements Runnable {

    /**
     * The accepted client connection; run closes it in its finally block.
     */
    final Socket socket;

    MediaServerConnection(Socket socket) {
        this.socket = socket;
    }

    @Override
    public void run() {
        InputStream content = null;
        try {
            InputStream in = socket.getInputStream();
            String requestLine = readLine(in);
            String range = null;
            String line;
            // Headers are read until the blank line or end of stream, and only the last Range
            // header is kept. Lowercasing with Locale.US lets "RANGE:" match, and substring(6)
            // drops the six-character "range:" prefix.
            while ((line = readLine(in)) != null && line.length() > 0) {
                if (line.toLowerCase(Locale.US).startsWith("range:")) {
                    range = line.substring(6).trim();
                }
            }

            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            // A null request line, from a client that closed before sending, gives an empty array
            // and a 404. For "GET /3/a.mp3 HTTP/1.1", request[1] is "/3/a.mp3".
            String[] request = requestLine == null ? new String[0] : requestLine.split(" ");
            MediaServerSession session = request.length > 1 ? findSession(request[1]) : null;
            if (session == null) {
                writeHeaders(out, "404 Not Found", "Content-Length: 0\r\n");
                return;
            }

            long size = session.getFile().getSize();
            long start = 0;
            // Without a range the whole file is sent, from 0 to size-1.
            long end = size - 1;
            boolean partial = false;
            // Only the first range of a comma list is used. With size 1000: "bytes=100-" gives
            // 100..999, "bytes=-300" gives 700..999, and "bytes=100-5000" is clamped to 100..999.
            if (range != null && range.startsWith("bytes=") && size > 0) {
                String spec = range.substring(6).split(",")[0].trim();
                int dash = spec.indexOf('-');
                String first = spec.substring(0, dash).trim();
                String last = spec.substring(dash + 1).trim();
                if (first.length() == 0) {
                    start = Math.max(0, size - Long.parseLong(last));
                } else {
                    start = Long.parseLong(first);
                    if (last.length() > 0) {
                        end = Math.min(Long.parseLong(last), size - 1);
                    }
                }
                if (start >= size || start > end) {
                    writeHeaders(out, "416 Requested Range Not Satisfiable", "Content-Range: bytes */" + size + "\r\nContent-Length: 0\r\n");
                    return;
                }
                partial = true;
            }

            StringBuilder headers = new StringBuilder();
            headers.append("Content-Type: ").append(session.getMimeType()).append("\r\n");
            headers.append("Accept-Ranges: bytes\r\n");
            // With a size that is not positive, Content-Length is left out and the body runs until
            // the stream ends, which the closed connection marks for the client.
            if (size > 0) {
                headers.append("Content-Length: ").append(end - start + 1).append("\r\n");
            }
            if (partial) {
                headers.append("Content-Range: bytes ").append(start).append("-").append(end).append("/").append(size).append("\r\n");
            }
            if (AppLog.isLoggingAll()) {
                AppLog.verbose("MediaServerService", requestLine + (range == null ? "" : " (" + range + ")"));
            }
            // HEAD, and any other method that is not GET, gets the same status and headers but no
            // body.
            if (!"GET".equals(request[0])) {
                writeHeaders(out, partial ? "206 Partial Content" : "200 OK", headers.toString());
                return;
            }

            // The stream is opened before the status line is written, so a provider failure ends
            // in the catch blocks with nothing sent.
            content = start > 0
                    ? session.getProvider().openInputStreamAt(session.getFile(), start)
                    : session.getProvider().openInputStream(session.getFile());
            writeHeaders(out, partial ? "206 Partial Content" : "200 OK", headers.toString());
            // remaining limits the copy to the range: 500..999 copies 500 bytes, in chunks of at
            // most 32 KiB. Each chunk length is at most 32768, so the int cast keeps its value.
            // With an unknown size, the copy runs until read returns -1.
            long remaining = size > 0 ? end - start + 1 : Long.MAX_VALUE;
            byte[] buffer = new byte[32 * 1024];
            int read;
            while (remaining > 0 && (read = content.read(buffer, 0, (int) Math.min(buffer.length, remaining))) != -1) {
                out.write(buffer, 0, read);
                remaining -= read;
            }
            out.flush();
        } catch (IOException e) {
            // usually the player closing the connection (seek, stop)
            if (AppLog.isLoggingAll()) {
                AppLog.verbose("MediaServerService", "Connection ended: " + e.getMessage());
            }
        } catch (Exception e) {
            // Any other failure, such as a number parse error in the Range header, is logged as an
            // error before the socket is closed.
            AppLog.error("MediaServerService", "Error serving media", e);
        } finally {
            // The content stream and the socket are closed on every path, including the early
            // returns. Errors while closing are ignored.
            try {
                if (content != null) {
                    content.close();
                }
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    // The session whose id is the first segment of the path
    private static MediaServerSession findSession(String path) {
        // "/3/a.mp3" splits into "", "3" and "a.mp3", so segments[1] is the session id. A
        // non-numeric id gives null and therefore a 404. The name segment is not checked.
        String[] segments = path.split("/");
        if (segments.length < 2) {
            return null;
        }
        try {
            return MediaServerHelper.getSession(Integer.parseInt(segments[1]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Each line in headers must already end with CRLF; this adds Connection: close and the blank
     * line that ends the header block. The flush makes header-only replies reach the client before
     * the socket closes.
     */
    private static void writeHeaders(OutputStream out, String status, String headers) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\n" + headers + "Connection: close\r\n\r\n").getBytes("ISO-8859-1"));
        out.flush();
    }

    /**
     * Reads one byte at a time up to LF and drops CR, so the blank line after the headers comes
     * back as "". It returns null only when the stream ends before any byte is read.
     */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return c == -1 && line.length() == 0 ? null : line.toString();
    }
}
