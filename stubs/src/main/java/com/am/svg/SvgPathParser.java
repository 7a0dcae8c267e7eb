/*
 * Stand-in for the maker's SVG annotation library (com.am.svg, not served by any registry):
 * turns SVG path data into an Android Path (M L H V C S Q T Z, absolute and relative; an arc
 * is drawn as a straight line to its end point).
 */
package com.am.svg;

import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits the path data with one regular expression into command letters and numbers, then walks
 * the tokens while keeping the current point, the start of the subpath for Z, and the last control
 * point for the smooth S and T forms. A lowercase command adds its numbers to the current point.
 * Null data gives an empty path, and a missing or unparsable number ends the walk, which returns
 * the path built so far.
 */
final class SvgPathParser {
    private static final Pattern TOKEN = Pattern.compile("[MmLlHhVvCcSsQqTtAaZz]|[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");

    private SvgPathParser() {
    }

    static Path parse(String d) {
        Path path = new Path();
        if (d == null) {
            return path;
        }
        List<String> tokens = new ArrayList<>();
        Matcher m = TOKEN.matcher(d);
        while (m.find()) {
            tokens.add(m.group());
        }
        float x = 0, y = 0, startX = 0, startY = 0, ctrlX = 0, ctrlY = 0;
        char cmd = 'M';
        char prev = ' ';
        int i = 0;
        while (i < tokens.size()) {
            String t = tokens.get(i);
            if (Character.isLetter(t.charAt(0))) {
                cmd = t.charAt(0);
                i++;
                if (cmd == 'Z' || cmd == 'z') {
                    path.close();
                    x = startX;
                    y = startY;
                    prev = cmd;
                    continue;
                }
            }
            boolean rel = Character.isLowerCase(cmd);
            float ox = rel ? x : 0, oy = rel ? y : 0;
            try {
                switch (Character.toUpperCase(cmd)) {
                    case 'M':
                        x = ox + f(tokens, i++);
                        y = oy + f(tokens, i++);
                        path.moveTo(x, y);
                        startX = x;
                        startY = y;
                        // Further pairs after a move are lines.
                        cmd = rel ? 'l' : 'L';
                        break;
                    case 'L':
                        x = ox + f(tokens, i++);
                        y = oy + f(tokens, i++);
                        path.lineTo(x, y);
                        break;
                    case 'H':
                        x = ox + f(tokens, i++);
                        path.lineTo(x, y);
                        break;
                    case 'V':
                        y = oy + f(tokens, i++);
                        path.lineTo(x, y);
                        break;
                    case 'C': {
                        float x1 = ox + f(tokens, i++), y1 = oy + f(tokens, i++);
                        ctrlX = ox + f(tokens, i++);
                        ctrlY = oy + f(tokens, i++);
                        x = ox + f(tokens, i++);
                        y = oy + f(tokens, i++);
                        path.cubicTo(x1, y1, ctrlX, ctrlY, x, y);
                        break;
                    }
                    case 'S': {
                        boolean smooth = "CcSs".indexOf(prev) >= 0;
                        float x1 = smooth ? 2 * x - ctrlX : x, y1 = smooth ? 2 * y - ctrlY : y;
                        ctrlX = ox + f(tokens, i++);
                        ctrlY = oy + f(tokens, i++);
                        x = ox + f(tokens, i++);
                        y = oy + f(tokens, i++);
                        path.cubicTo(x1, y1, ctrlX, ctrlY, x, y);
                        break;
                    }
                    case 'Q':
                        ctrlX = ox + f(tokens, i++);
                        ctrlY = oy + f(tokens, i++);
                        x = ox + f(tokens, i++);
                        y = oy + f(tokens, i++);
                        path.quadTo(ctrlX, ctrlY, x, y);
                        break;
                    case 'T': {
                        boolean smooth = "QqTt".indexOf(prev) >= 0;
                        ctrlX = smooth ? 2 * x - ctrlX : x;
                        ctrlY = smooth ? 2 * y - ctrlY : y;
                        x = ox + f(tokens, i++);
                        y = oy + f(tokens, i++);
                        path.quadTo(ctrlX, ctrlY, x, y);
                        break;
                    }
                    case 'A':
                        i += 5;
                        x = ox + f(tokens, i++);
                        y = oy + f(tokens, i++);
                        path.lineTo(x, y);
                        break;
                    default:
                        i++;
                        break;
                }
            } catch (IndexOutOfBoundsException | NumberFormatException e) {
                break;
            }
            prev = cmd;
        }
        return path;
    }

    private static float f(List<String> tokens, int i) {
        return Float.parseFloat(tokens.get(i));
    }
}
