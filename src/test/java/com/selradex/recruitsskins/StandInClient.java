package com.selradex.recruitsskins;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Starts the stand-in client the way the README does (the launcher with the mod's mixin config),
 * in a JVM of its own on this test class path, types the given lines and returns what it printed.
 */
final class StandInClient {

    final Path gameDir;

    StandInClient(Path gameDir) {
        this.gameDir = gameDir;
    }

    Path config(String name) {
        return gameDir.resolve("config").resolve(name);
    }

    /** Runs the client to the end of the lines; its standard output and error, merged. */
    String run(String... lines) {
        Session session = start();
        session.type(lines);
        return session.quit();
    }

    Session start() {
        return new Session();
    }

    /** A running client: type lines, edit files between them, then quit. */
    final class Session {
        private final Process process;
        private final Path log;
        private int syncs;
        private int seen;

        private Session() {
            try {
                log = Files.createTempFile("client", ".log");
                process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                        "-cp", System.getProperty("java.class.path"), "standin.launch.Launch",
                        "--mixin.config", "recruitsskins.mixins.json", "--gameDir", gameDir.toString())
                        .redirectErrorStream(true).redirectOutput(log.toFile()).start();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        /** Types the lines, waits until they ran and returns what was printed since the previous type. */
        String type(String... lines) {
            String sync = "# sync " + ++syncs;
            try {
                process.getOutputStream().write((String.join("\n", lines) + "\n" + sync + "\n")
                        .getBytes(StandardCharsets.UTF_8));
                process.getOutputStream().flush();
                for (int waited = 0; !Files.readString(log).contains("> " + sync + "\n"); waited += 10) {
                    if (waited > 60_000 || !process.isAlive()) {
                        throw new AssertionError("the client stopped before " + sync + ":\n" + Files.readString(log));
                    }
                    Thread.sleep(10);
                }
                String all = Files.readString(log);
                String fresh = all.substring(seen);
                seen = all.length();
                return fresh;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }

        /** Ends the input and returns everything the client printed. */
        String quit() {
            try {
                process.getOutputStream().close();
                if (!process.waitFor(60, TimeUnit.SECONDS)) {
                    process.destroyForcibly();
                    throw new AssertionError("the client did not exit:\n" + Files.readString(log));
                }
                return Files.readString(log);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Writes a width x height PNG under the skin folder; slim leaves the classic-only arm texels clear. */
    Path skin(String relativePath, int width, int height, boolean slim, int shade) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, 0xFF000000 | (shade * 7919 + x * 31 + y) & 0xFFFFFF);
            }
        }
        if (slim) {
            for (int[] r : new int[][] {{52, 20, 55, 31}, {49, 16, 51, 19}, {44, 52, 47, 63}, {41, 48, 43, 51}}) {
                for (int y = r[1]; y <= r[3]; y++) {
                    for (int x = r[0]; x <= r[2]; x++) {
                        image.setRGB(x, y, 0);
                    }
                }
            }
        }
        try {
            Path file = config("recruits_skins").resolve(relativePath);
            Files.createDirectories(file.getParent());
            ImageIO.write(image, "png", file.toFile());
            return file;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Replaces one line of a config file that starts (after indentation) with key. */
    void set(String file, String key, String value) {
        try {
            Path path = config(file);
            List<String> lines = new ArrayList<>(Files.readAllLines(path));
            lines.replaceAll(line -> line.strip().startsWith(key + " =") ? key + " = " + value : line);
            Files.write(path, lines);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The lines of one unit's render block: "[render] unit N ..." and its indented lines. */
    static String block(String output, String name) {
        int start = output.indexOf("[render] " + name + " ");
        if (start < 0) {
            throw new AssertionError("no render block for " + name + " in:\n" + output);
        }
        int end = start;
        do {
            end = output.indexOf('\n', end + 1);
        } while (end >= 0 && output.startsWith("  ", end + 1));
        return output.substring(start, end < 0 ? output.length() : end);
    }
}
