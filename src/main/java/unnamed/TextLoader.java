/*
 * Reads two text resources when built: the first is split into title and message, the second is
 * kept whole as tip, and both have their line breaks dropped.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class TextLoader
{
    public String message;
    public String title;
    public String tip;
    
    public TextLoader() {
        super();
        this.message = null;
        this.title = null;
        this.tip = "";
        final String text = this.readResource("/yicha.txt");
        this.tip = this.readResource("/yichaTip.txt");
        // The text is laid out as "title|message".
        final int index;
        // The text must contain '|': for "Ab|Hi" indexOf gives 2 and index is 3, so message is
        // "Hi" and title is "Ab".
        this.message = text.substring(index = text.indexOf("|") + 1);
        this.title = text.substring(0, index - 1);
    }
    
    // Reads a UTF-8 resource with all line breaks removed; returns "" when it is missing.
    private String readResource(final String path) {
        String text = "";
        final InputStream stream = GameCanvas.openResource(this.getClass(), path);
        if (stream != null) {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            try {
                int read;
                while ((read = stream.read()) != -1) {
                    // Bytes 13 and 10 never occur inside a multi-byte UTF-8 character, so dropping
                    // them before decoding cannot split one.
                    if (read != 13 && read != 10) {
                        byteArrayOutputStream.write(read);
                    }
                }
                final byte[] byteArray = byteArrayOutputStream.toByteArray();
                text = new String(byteArray, "UTF-8");
                stream.close();
                byteArrayOutputStream.close();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return text;
    }
}
