/*
 * Stands in for DexFile under Robolectric so that entries() lists the class names found on the JVM
 * class path. The constructors and close() do nothing, so every instance gives the same list
 * whatever file it was built on. The list is built on the first entries() call, kept in a static
 * field and reused afterwards.
 */
package com.welranex.nques.testing;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import dalvik.system.DexFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric has no dex files, so ARouter's scan of the APK for its generated route classes finds nothing.
 * This shadow lists the JVM class path instead (what the APK's dex would hold: everything but android-all).
 */
@Implements(value = DexFile.class, isInAndroidSdk = false)
public class ShadowDexFileForARouter {
    /**
     * Null until the first complete scan, then shared by every instance and never refreshed.
     */
    private static List<String> classNames;

    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected void __constructor__(File file) {
    }

    @Implementation
    protected Enumeration<String> entries() {
        return Collections.enumeration(classNamesOnClassPath());
    }

    @Implementation
    protected void close() {
    }

    /**
     * Synchronized so concurrent first calls build the list once; class path entries that are
     * neither directories nor existing .jar files are skipped.
     */
    private static synchronized List<String> classNamesOnClassPath() {
        if (classNames == null) {
            List<String> names = new ArrayList<>();
            for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
                Path p = Paths.get(entry);
                try {
                    // Matches anywhere in the entry, so any path containing that text is skipped.
                    if (entry.contains("android-all")) {
                        continue;
                    } else if (Files.isDirectory(p)) {
                        try (Stream<Path> files = Files.walk(p)) {
                            // Names come from paths relative to the directory root, e.g.
                            // root/com/a/B.class gives com.a.B.
                            files.filter(f -> f.toString().endsWith(".class"))
                                    .forEach(f -> names.add(toClassName(p.relativize(f).toString())));
                        }
                    } else if (entry.endsWith(".jar") && Files.isRegularFile(p)) {
                        try (JarFile jar = new JarFile(p.toFile())) {
                            for (JarEntry e : Collections.list(jar.entries())) {
                                if (e.getName().endsWith(".class") && !e.getName().startsWith("META-INF/")) {
                                    names.add(toClassName(e.getName()));
                                }
                            }
                        }
                    }
                } catch (java.io.IOException e) {
                    // Aborts the whole scan; classNames stays null, so a later call scans again.
                    throw new IllegalStateException("cannot list " + entry, e);
                }
            }
            classNames = names;
        }
        return classNames;
    }

    private static String toClassName(String path) {
        // Both separators are replaced because directory paths use the platform's and jar entries
        // use '/', e.g. "com/a/B$C.class" gives "com.a.B$C".
        return path.substring(0, path.length() - ".class".length()).replace(File.separatorChar, '.').replace('/', '.');
    }
}
