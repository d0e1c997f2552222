package com.bravavo.vaultxpm.encryption.keyczar;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.keyczar.KeyMetadata;
import org.keyczar.exceptions.KeyczarException;
import org.keyczar.interfaces.KeyczarReader;

/**
 * Reads a whole Keyczar key set from one JSON string instead of a directory:
 * {"meta": "<KeyMetadata JSON>", "1": "<version 1 key JSON>", ...}. Each member is the text a
 * KeyczarFileReader would read from the file of the same name.
 */
public class KeyczarJsonReader implements KeyczarReader {
    private final JsonObject mKeySet;

    public KeyczarJsonReader(String json) throws KeyczarException {
        try {
            // parseString throws a JsonSyntaxException on malformed text, and getAsJsonObject an
            // IllegalStateException when the top level is not an object. Both are
            // RuntimeExceptions, wrapped so callers only see KeyczarException.
            mKeySet = JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new KeyczarException("Invalid key set JSON", e);
        }
    }

    private String getMember(String name) throws KeyczarException {
        JsonElement element = mKeySet.get(name);
        // A missing member fails here, and so does a JSON null, object or array. A number is
        // accepted and returned as its text.
        if (element == null || !element.isJsonPrimitive()) {
            throw new KeyczarException("Key set has no member " + name);
        }
        return element.getAsString();
    }

    @Override
    public String getKey(int version) throws KeyczarException {
        // Version 1 is looked up as the member named "1".
        return getMember(String.valueOf(version));
    }

    @Override
    public String getKey() throws KeyczarException {
        KeyMetadata metadata = KeyMetadata.read(getMetadata());
        return getKey(metadata.getPrimaryVersion().getVersionNumber());
    }

    @Override
    public String getMetadata() throws KeyczarException {
        return getMember("meta");
    }
}
