// Stand-in for ACME Labs' GifEncoder (Acme.JPM.Encoders), the API that
// PresentationPanel calls: new GifEncoder(Image, OutputStream).encode().
// It draws the image and writes a real GIF through javax.imageio.

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class GifEncoder {
    private Image image;
    private OutputStream out;

    public GifEncoder(Image image, OutputStream out) throws IOException {
        this.image = image;
        this.out = out;
    }

    public void encode() throws IOException {
        Image loaded = new ImageIcon(image).getImage();
        int width = loaded.getWidth(null);
        int height = loaded.getHeight(null);
        if (width <= 0 || height <= 0)
            throw new IOException("image has no size");
        BufferedImage buffer = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        buffer.getGraphics().drawImage(loaded, 0, 0, null);
        if (!ImageIO.write(buffer, "gif", out))
            throw new IOException("no GIF writer");
        out.flush();
    }
}
