/*
 * Tokenizer.tokenize scans the text with one regex and turns each match into an OPEN_TAG or
 * CLOSE_TAG token, and each non-empty stretch between matches into a TEXT token, keeping source
 * order. Token.toText does the reverse for plain text only: it joins the TEXT values and drops
 * every tag.
 */
package com.belrazo.binder.ui.bbcode;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits BBCode text into tags ([b], [/quote], [url=...]) and the plain text between them.
 */
public final class Tokenizer {

    private static final Pattern TAG = Pattern.compile("\\[(/?)([a-zA-Z*]+)(?:=([^\\]]*))?\\]");

    private Tokenizer() {
    }

    public static class Token {

        public enum Type {
            TEXT,
            OPEN_TAG,
            CLOSE_TAG
        }

        public final Type type;
        /** The text itself, or the tag's name in lower case. */
        public final String value;
        /** A tag's argument ([url=argument]); null for text and plain tags. */
        public final String argument;

        public Token(Type type, String value, String argument) {
            this.type = type;
            this.value = value;
            this.argument = argument;
        }

        /**
         * The plain text of the tokens, tags left out.
         */
        public static String toText(List<Token> tokens) {
            StringBuilder sb = new StringBuilder();
            // A null list gives "", the same as an empty one.
            if (tokens != null) {
                for (Token token : tokens) {
                    if (token.type == Type.TEXT) {
                        sb.append(token.value);
                    }
                }
            }
            return sb.toString();
        }

        @Override
        public String toString() {
            return type + ":" + value + (argument == null ? "" : "=" + argument);
        }
    }

    /**
     * Null input returns an empty list, as "" does. "a[b]c[/b]" gives TEXT a, OPEN_TAG b, TEXT c,
     * CLOSE_TAG b.
     */
    public static List<Token> tokenize(String text) {
        List<Token> tokens = new ArrayList<>();
        if (text == null) {
            return tokens;
        }
        Matcher m = TAG.matcher(text);
        int last = 0;
        while (m.find()) {
            // Text is emitted only for a real gap, so adjacent tags such as "[b][i]" yield no
            // empty TEXT tokens.
            if (m.start() > last) {
                tokens.add(new Token(Token.Type.TEXT, text.substring(last, m.start()), null));
            }
            // Names are lower-cased so "[B]" closes with "[/b]". A closing tag loses any argument:
            // "[/url=x]" gives CLOSE_TAG url with a null argument.
            boolean close = !m.group(1).isEmpty();
            tokens.add(new Token(close ? Token.Type.CLOSE_TAG : Token.Type.OPEN_TAG,
                    m.group(2).toLowerCase(), close ? null : m.group(3)));
            last = m.end();
        }
        // This picks up text after the last tag, or the whole text when there is no tag.
        if (last < text.length()) {
            tokens.add(new Token(Token.Type.TEXT, text.substring(last), null));
        }
        return tokens;
    }
}
