// Stand-in for the image server behind AppUtils.BASE_URL, which is not to be had here: a small
// plain-http server on this machine that computes every result from the request, saves it as a
// PNG and serves it back by URL. It is not part of the app.
// Run: java stubs/server/ImageServer.java [port]   (port 0 takes a free one; it prints its URL)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ImageServer {
    static Path files;
    static String base;
    static int saved;

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        files = Files.createTempDirectory("image-server");

        String[][] templates = {{"Portraits", "C62828", "1565C0"}, {"Fantasy", "2E7D32", "F9A825"}};
        List<String> categories = new ArrayList<>();
        for (String[] category : templates) {
            List<String> links = new ArrayList<>();
            for (int i = 1; i < category.length; i++) {
                BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
                fill(image, new Color(Integer.parseInt(category[i], 16)));
                links.add("{\"url\":\"" + save(image) + "\"}");
            }
            categories.add("{\"categoryName\":\"" + category[0] + "\",\"imageLinks\":[" + String.join(",", links) + "]}");
        }
        String categoriesJson = "[" + String.join(",", categories) + "]";

        server.createContext("/files/", exchange -> {
            Path file = files.resolve(Path.of(exchange.getRequestURI().getPath()).getFileName().toString());
            if (Files.exists(file)) {
                reply(exchange, 200, "image/png", Files.readAllBytes(file));
            } else {
                reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/categories", exchange -> json(exchange, categoriesJson));
        server.createContext("/generate", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher prompt = Pattern.compile("\"prompt\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(body);
            if (!prompt.find() || prompt.group(1).isBlank()) {
                json(exchange, result(null, "A prompt is needed"));
            } else {
                json(exchange, result(draw(prompt.group(1)), ""));
            }
        });
        server.createContext("/process", exchange -> {
            try {
                json(exchange, process(parts(exchange)));
            } catch (IOException | RuntimeException e) {
                json(exchange, result(null, "Bad request: " + e.getMessage()));
            }
        });
        // Requests run on their own threads: a request may fetch an image from this server.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Image server listening on " + base);
    }

    /** Runs the operation that the "api" part names on the "image" part (a file or a URL). */
    static String process(Map<String, byte[]> parts) throws IOException {
        String api = text(parts.get("api"));
        BufferedImage image = image(parts.get("image"));
        if (image == null) {
            return result(null, "The image could not be read");
        }
        switch (api) {
            case "image_upscale":
                double scale = parts.containsKey("scale") ? Double.parseDouble(text(parts.get("scale"))) : 2;
                return result(resize(image, (int) (image.getWidth() * scale), (int) (image.getHeight() * scale)), "");
            case "remove_bg":
                return result(removeBackground(image), "");
            case "face_swap":
                BufferedImage face = image(parts.get("face_image"));
                if (face == null) {
                    return result(null, "The face image could not be read");
                }
                return result(swapFace(image, face), "");
            default:
                return result(null, "Unknown api: " + api);
        }
    }

    /** An image drawn from the prompt: its colours and shapes follow the prompt's words. */
    static BufferedImage draw(String prompt) {
        BufferedImage image = new BufferedImage(512, 512, BufferedImage.TYPE_INT_RGB);
        fill(image, new Color(prompt.hashCode() & 0xFFFFFF));
        Graphics2D g = image.createGraphics();
        String[] words = prompt.trim().split("\\s+");
        for (int i = 0; i < words.length; i++) {
            int hash = words[i].hashCode();
            int size = 512 / (i + 2);
            g.setColor(new Color(hash & 0xFFFFFF));
            g.fillOval(Math.floorMod(hash >> 8, 512 - size), Math.floorMod(hash >> 16, 512 - size), size, size);
        }
        g.dispose();
        return image;
    }

    static BufferedImage resize(BufferedImage image, int width, int height) {
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();
        return out;
    }

    /** The colour of the top-left pixel is taken as the background and made transparent. */
    static BufferedImage removeBackground(BufferedImage image) {
        BufferedImage out = resize(image, image.getWidth(), image.getHeight());
        int background = out.getRGB(0, 0);
        for (int y = 0; y < out.getHeight(); y++) {
            for (int x = 0; x < out.getWidth(); x++) {
                if (out.getRGB(x, y) == background) {
                    out.setRGB(x, y, 0);
                }
            }
        }
        return out;
    }

    /** The face, scaled to a third of the target's width, is put on the target's upper middle. */
    static BufferedImage swapFace(BufferedImage target, BufferedImage face) {
        BufferedImage out = resize(target, target.getWidth(), target.getHeight());
        int width = Math.max(1, target.getWidth() / 3);
        int height = Math.max(1, face.getHeight() * width / face.getWidth());
        Graphics2D g = out.createGraphics();
        g.drawImage(face, (target.getWidth() - width) / 2, (target.getHeight() - height) / 3, width, height, null);
        g.dispose();
        return out;
    }

    static void fill(BufferedImage image, Color color) {
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
    }

    static BufferedImage image(byte[] part) throws IOException {
        if (part == null) {
            return null;
        }
        String url = text(part);
        return url.startsWith("http") ? ImageIO.read(new URL(url)) : ImageIO.read(new ByteArrayInputStream(part));
    }

    static String text(byte[] part) {
        return part == null ? "" : new String(part, StandardCharsets.UTF_8).trim();
    }

    static synchronized String save(BufferedImage image) throws IOException {
        String name = "image" + (++saved) + ".png";
        ImageIO.write(image, "png", files.resolve(name).toFile());
        return base + "files/" + name;
    }

    /** The reply of every call: success with the saved image's URL, or a failure with msg. */
    static String result(BufferedImage image, String msg) throws IOException {
        if (image == null) {
            return "{\"status\":\"failed\",\"image\":\"\",\"msg\":\"" + msg.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
        }
        return "{\"status\":\"success\",\"image\":\"" + save(image) + "\",\"msg\":\"\"}";
    }

    /** The parts of a multipart/form-data body by name. */
    static Map<String, byte[]> parts(HttpExchange exchange) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int boundary = type.indexOf("boundary=");
        if (boundary < 0) {
            throw new IOException("not a multipart request");
        }
        // ISO-8859-1 maps every byte to one char, so binary parts come through unchanged.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        for (String part : body.split(Pattern.quote("--" + type.substring(boundary + 9)))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
            if (name.find()) {
                parts.put(name.group(1), part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    static void json(HttpExchange exchange, String json) throws IOException {
        reply(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
