// Stand-in for the game's namespaced id; a malformed id throws, as in the game.
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
    public Identifier {
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+")) {
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in id: " + namespace + ":" + path);
        }
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    /** "path" alone is in the minecraft namespace. */
    public static Identifier parse(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? new Identifier("minecraft", id) : new Identifier(id.substring(0, colon), id.substring(colon + 1));
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
