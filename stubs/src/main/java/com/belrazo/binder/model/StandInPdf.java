/*
 * Stand-in for the maker's server rendering pages as a PDF (a file's "PDF with Annotations", a
 * message's several photos); not the real renderer. The plainest PDF that holds every page
 * asked for, written with the JDK alone: each page's kept picture (a whiteboard's blank board),
 * as a JPEG, on a page of its own as large as the picture. Annotations are not drawn.
 */
package com.belrazo.binder.model;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class StandInPdf {

    private StandInPdf() {
    }

    /** The PDF of these pages of the binder, in this order; null when one is no kept picture. */
    static byte[] of(StandInServer server, String binderId, String[] pageIds) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pageIds.length; i++) {
            kids.append(3 + 3 * i).append(" 0 R ");
        }
        out.write("%PDF-1.4\n".getBytes(StandardCharsets.US_ASCII));
        object(out, offsets, "/Type /Catalog /Pages 2 0 R", null);
        object(out, offsets, "/Type /Pages /Kids [" + kids + "] /Count " + pageIds.length, null);
        for (String id : pageIds) {
            Map<String, Object> page = server.exists(binderId, id) ? server.record(binderId, id) : null;
            Object path = page != null && StandInBinders.KIND_PAGE.equals(page.get("kind")) ? page.get("background_path") : null;
            BufferedImage picture = path != null && new File((String) path).isFile() ? ImageIO.read(new File((String) path)) : null;
            if (picture == null && page != null && Integer.valueOf(0).equals(page.get("type"))) {
                // A whiteboard's kept picture is its blank board (what is drawn is its vector).
                picture = new BufferedImage(((Number) page.get("width")).intValue(), ((Number) page.get("height")).intValue(), BufferedImage.TYPE_INT_ARGB);
            }
            if (picture == null) {
                return null;
            }
            int w = picture.getWidth();
            int h = picture.getHeight();
            BufferedImage rgb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            rgb.createGraphics().drawImage(picture, 0, 0, Color.WHITE, null);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(rgb, "jpg", jpeg);
            int n = offsets.size() + 1;
            object(out, offsets, "/Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Resources << /XObject << /Im "
                    + (n + 2) + " 0 R >> >> /Contents " + (n + 1) + " 0 R", null);
            object(out, offsets, "", ("q " + w + " 0 0 " + h + " 0 0 cm /Im Do Q").getBytes(StandardCharsets.US_ASCII));
            object(out, offsets, "/Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode", jpeg.toByteArray());
        }
        StringBuilder tail = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int at : offsets) {
            tail.append(String.format("%010d 00000 n \n", at));
        }
        tail.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(out.size()).append("\n%%EOF\n");
        out.write(tail.toString().getBytes(StandardCharsets.US_ASCII));
        return out.toByteArray();
    }

    /** Writes the next object: its dictionary, and its stream if it has one. */
    private static void object(ByteArrayOutputStream out, List<Integer> offsets, String dictionary, byte[] stream) throws IOException {
        offsets.add(out.size());
        out.write((offsets.size() + " 0 obj\n<< " + dictionary + (stream == null ? " >>\nendobj\n"
                : " /Length " + stream.length + " >>\nstream\n")).getBytes(StandardCharsets.US_ASCII));
        if (stream != null) {
            out.write(stream);
            out.write("\nendstream\nendobj\n".getBytes(StandardCharsets.US_ASCII));
        }
    }
}
