// Stand-in for the host platform (kd.bos): the cache of temporary files, here real files in temporary folders.
package kd.bos.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class TempFileCache {
    TempFileCache() {
    }

    /** Writes the stream to a file named {@code name} in a fresh temporary folder and returns its {@code file:} URL. */
    public String saveAsUrl(String name, InputStream in, int timeout) {
        try {
            Path dir = Files.createTempDirectory("tempfile");
            dir.toFile().deleteOnExit();
            Path file = dir.resolve(Path.of(name).getFileName().toString());
            Files.copy(in, file);
            file.toFile().deleteOnExit();
            return file.toUri().toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
