// Stand-in for the ODU, the outdoor unit the app sets up over Bluetooth LE (a simulated device).
// This file puts the app's chunked requests back together from the bytes written to the
// write characteristic. Each chunk is "id,count,index\r\n" and then its part of the request; every
// chunk but the last carries 450 characters; the request is complete once its last chunk has come
// and its JSON text is closed.
package com.evderel.odustandin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class RequestAssembler {

    static final int CHUNK_CHARS = 450;
    private static final int MAX_HEADER = 16;

    private final ByteArrayOutputStream header = new ByteArrayOutputStream();
    private final ByteArrayOutputStream payload = new ByteArrayOutputStream();
    private boolean inChunk;
    private int messageId = -1;
    private int count;
    private int index;
    private int chunkChars;
    // JSON closing state over the whole request text
    private int depth;
    private boolean started;
    private boolean inString;
    private boolean escaped;

    void clear() {
        header.reset();
        payload.reset();
        inChunk = false;
        messageId = -1;
        resetJson();
    }

    /**
     * Takes one written packet; firstOfWrite marks the first packet of a write call. Returns the
     * requests completed by it.
     */
    List<String> accept(byte[] packet, boolean firstOfWrite) {
        List<String> done = new ArrayList<>();
        if (firstOfWrite && looksLikeHeader(packet)) {
            // every write starts with a chunk header: a chunk still open before it was cut short
            if (inChunk) {
                clear();
            }
            header.reset();
        }
        for (byte b : packet) {
            if (!inChunk) {
                header.write(b);
                if (b == '\n') {
                    startChunk(new String(header.toByteArray(), StandardCharsets.US_ASCII));
                    header.reset();
                    if (inChunk && index == count && closed()) {
                        done.add(finish());
                    }
                } else if (header.size() > MAX_HEADER) {
                    header.reset();
                }
                continue;
            }
            payload.write(b);
            feedJson(b);
            if (index < count) {
                countChar(b);
                if (chunkChars >= CHUNK_CHARS) {
                    inChunk = false;
                }
            } else if (closed()) {
                done.add(finish());
            }
        }
        return done;
    }

    private void startChunk(String text) {
        String[] parts = text.trim().split(",");
        if (parts.length != 3) {
            return;
        }
        int id;
        int chunkCount;
        int chunkIndex;
        try {
            id = Integer.parseInt(parts[0]);
            chunkCount = Integer.parseInt(parts[1]);
            chunkIndex = Integer.parseInt(parts[2]);
        } catch (NumberFormatException e) {
            return;
        }
        if (chunkIndex == 1 || id != messageId || chunkIndex != index + 1) {
            // a new request (by its id), or a chunk out of order: start again from this one
            payload.reset();
            resetJson();
            if (chunkIndex != 1) {
                messageId = -1;
                return;
            }
        }
        messageId = id;
        count = chunkCount;
        index = chunkIndex;
        chunkChars = 0;
        inChunk = true;
    }

    /** Counts UTF-16 characters as Kotlin's String.length does, from the UTF-8 bytes. */
    private void countChar(byte b) {
        int v = b & 0xFF;
        if ((v & 0xC0) == 0x80) {
            return;
        }
        chunkChars += (v & 0xF8) == 0xF0 ? 2 : 1;
    }

    private void feedJson(byte b) {
        char c = (char) (b & 0xFF);
        if (inString) {
            if (escaped) {
                escaped = false;
            } else if (c == '\\') {
                escaped = true;
            } else if (c == '"') {
                inString = false;
            }
        } else if (c == '"') {
            inString = true;
        } else if (c == '{' || c == '[') {
            depth++;
            started = true;
        } else if (c == '}' || c == ']') {
            depth--;
        }
    }

    private boolean closed() {
        return started && depth <= 0;
    }

    private String finish() {
        String text = new String(payload.toByteArray(), StandardCharsets.UTF_8);
        payload.reset();
        inChunk = false;
        messageId = -1;
        resetJson();
        return text;
    }

    private void resetJson() {
        depth = 0;
        started = false;
        inString = false;
        escaped = false;
    }

    private static boolean looksLikeHeader(byte[] packet) {
        int i = 0;
        int commas = 0;
        while (i < packet.length && i < MAX_HEADER) {
            byte b = packet[i];
            if (b == ',') {
                commas++;
            } else if (b < '0' || b > '9') {
                return commas == 2 && b == '\r';
            }
            i++;
        }
        return false;
    }
}
