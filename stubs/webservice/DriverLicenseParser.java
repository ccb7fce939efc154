package webservice;

import com.sun.net.httpserver.HttpExchange;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.pdf417.PDF417Reader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the driver-licence parsing service that Admin_New_Contract posts a photo of a licence to,
 * https://app1.idware.net/DriverLicenseParserRest.svc/ParseImage (the app reaches it at PATH on the
 * DealerWebService's address through the same mypcp.server setting). It takes {"authKey", "data": base64
 * JPEG}, decodes the licence's PDF417 barcode with zxing, reads its AAMVA fields and answers
 * {"ParseImageResult":{"Success":true,"DriverLicense":{"FirstName",...}}}, or "Success":false when it finds no
 * barcode. authKey is the key of the service's account: the service's business, not checked here.
 */
final class DriverLicenseParser {

    static final String PATH = "/DriverLicenseParserRest.svc/ParseImage";

    /** The answer's fields and the AAMVA codes they are read from (the birth date, DBB, apart). */
    private static final String[][] FIELDS = {{"FirstName", "DAC"}, {"LastName", "DCS"}, {"Address1", "DAG"},
            {"City", "DAI"}, {"PostalCode", "DAK"}, {"Country", "DCG"}, {"JurisdictionCode", "DAJ"}};

    private DriverLicenseParser() {
    }

    static void handle(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(
                new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(
                Base64.getMimeDecoder().decode(request.get("data").getAsString())));
        int width = image.getWidth();
        int height = image.getHeight();
        JsonObject result = new JsonObject();
        try {
            String text = new PDF417Reader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(
                    width, height, image.getRGB(0, 0, width, height, null, 0, width))))).getText();
            JsonObject licence = new JsonObject();
            for (String[] field : FIELDS) {
                licence.addProperty(field[0], aamva(text, field[1]));
            }
            String birth = aamva(text, "DBB"); // MMDDCCYY, as US licences write it; answered as yyyy-MM-dd
            licence.addProperty("Birthdate", birth.substring(4) + "-" + birth.substring(0, 2) + "-" + birth.substring(2, 4));
            result.addProperty("Success", true);
            result.add("DriverLicense", licence);
        } catch (ReaderException e) {
            result.addProperty("Success", false);
        }
        JsonObject reply = new JsonObject();
        reply.add("ParseImageResult", result);
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The AAMVA field of the code: the rest of the line that starts with it. */
    private static String aamva(String text, String code) {
        Matcher field = Pattern.compile("(?m)^" + code + "(.*)$").matcher(text);
        return field.find() ? field.group(1).trim() : "";
    }
}
