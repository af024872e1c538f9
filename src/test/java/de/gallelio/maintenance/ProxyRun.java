/*
 * Shared by the IT classes. run starts a new JVM with the test folder as its working directory,
 * types lines at it and returns its merged output. file and load resolve the plugin's data folder
 * inside that same directory. Because the plugin's paths are relative, files seeded before run and
 * loaded after it are the very ones the plugin uses.
 */
package de.gallelio.maintenance;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

/**
 * One start of the stand-in proxy (stubs/) in a JVM of its own, on the built plugin jar, in the given folder.
 */
class ProxyRun {

    /**
     * Types the lines at the proxy's console, then "end"; returns all that the proxy printed.
     */
    static String run(Path folder, String... lines) throws IOException, InterruptedException {
        Path plugins = Files.createDirectories(folder.resolve("plugins"));
        // REPLACE_EXISTING lets one folder be run twice, as MySqlStorageIT does; a plain copy
        // would throw the second time.
        Files.copy(Path.of("target/MaintenanceSystem.jar"), plugins.resolve("MaintenanceSystem.jar"), StandardCopyOption.REPLACE_EXISTING);
        String classPath = Path.of("stubs/target/classes").toAbsolutePath() + File.pathSeparator + Path.of("stubs/target/lib").toAbsolutePath() + "/*";
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", classPath, "standin.StandInProxy")
                .directory(folder.toFile()).redirectErrorStream(true).start();
        // Closing the stream also ends the proxy's input, so its read loop finishes either way.
        try (Writer in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8)) {
            in.write(String.join("\n", lines) + "\nend\n");
        }
        // Reading all output before waitFor keeps a full pipe from blocking the child.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return out;
    }

    static Path file(Path folder, String name) throws IOException {
        return Files.createDirectories(folder.resolve("plugins/MaintenanceSystem")).resolve(name);
    }

    static Configuration load(Path folder, String name) throws IOException {
        return ConfigurationProvider.getProvider(YamlConfiguration.class).load(file(folder, name).toFile());
    }
}
