/*
 * Splits a UTF-8 resource into text tokens, holding one character of lookahead in current. The
 * constructor first skips leading spaces, line breaks, tabs, NULs and a byte order mark. Each
 * readLine call collects characters until a carriage return, a tab or the end of the stream,
 * dropping NULs. It then skips the following carriage returns, line feeds, tabs and NULs, so the
 * next call starts on a token character. readInt parses one token as a decimal int.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class LineReader {
    private StringBuffer buffer;
    /**
     * The lookahead character; readLine starts with the first character of its token already read.
     */
    private int current;
    private boolean eof = false;
    /**
     * Starts at 1 and grows by one for each carriage return consumed.
     */
    private int lineNumber = 1;
    private InputStreamReader reader;

    private LineReader(InputStream inputStream) {
        this.buffer = new StringBuffer();
        try {
            this.reader = new InputStreamReader(inputStream, "UTF-8");
            // Skip leading whitespace, NULs and a byte order mark.
            do {
                this.current = this.reader.read();
                if (this.current == 13) {
                    this.lineNumber++;
                    continue;
                }
            } while (this.current == 32 || this.current == 13 || this.current == 10 || this.current == 9 || this.current == 0 || this.current == 65279);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String readLine() throws IOException {
        // Separators that end the stream leave nothing to read either.
        if (this.eof || this.current == -1) {
            throw new EOFException();
        }
        this.buffer.delete(0, this.buffer.length());
        try {
            while (this.current == 13 || this.current == 10 || this.current == 9 || this.current == 0) {
                if (this.current == 13) {
                    this.lineNumber++;
                }
                this.current = this.reader.read();
            }
            do {
                if (this.current != 0) {
                    this.buffer.append((char) this.current);
                }
                this.current = this.reader.read();
            } while (!(this.current == -1 || this.current == 13 || this.current == 9));
            // eof makes the next call throw, while the token ending at end of stream is still
            // returned now.
            if (this.current == -1) {
                this.eof = true;
            } else {
                while (this.current == 13 || this.current == 10 || this.current == 9 || this.current == 0) {
                    if (this.current == 13) {
                        this.lineNumber++;
                    }
                    this.current = this.reader.read();
                }
            }
            return this.buffer.toString();
        } catch (IOException ioe) {
            throw ioe;
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException unless the whole token is a decimal int.
     */
    public int readInt() throws NumberFormatException, IOException {
        return Integer.parseInt(readLine());
    }

    /**
     * Opens the resource through GameCanvas.openResource and hands the stream to the private
     * constructor.
     */
    public LineReader(String resourcePath) {
        this(GameCanvas.openResource(resourcePath.getClass(), resourcePath));
    }
}
