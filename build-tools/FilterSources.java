import java.io.IOException;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;

/**
 * Build step run by Maven (exec-maven-plugin, `java FilterSources.java ...`): copies the app's sources
 * into the directory that kotlinc and javac compile, leaving out the files that build-excludes.txt names
 * (kotlin-maven-plugin has no excludes of its own). Files whose content is unchanged keep their copy, so
 * incremental compilation sees only what changed. Arguments: base dir, list file, source dir, output dir.
 */
public class FilterSources {
    public static void main(String[] args) throws IOException {
        Path base = Paths.get(args[0]), list = base.resolve(args[1]), src = base.resolve(args[2]), out = Paths.get(args[3]);
        Set<String> skip = Files.readAllLines(list).stream().map(String::trim)
                .filter(l -> !l.isEmpty() && !l.startsWith("#")).collect(Collectors.toSet());
        Set<Path> wanted = new HashSet<>();
        int copied = 0;
        try (Stream<Path> s = Files.walk(src)) {
            for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                if (skip.contains(base.relativize(p).toString().replace('\\', '/'))) continue;
                Path t = out.resolve(src.relativize(p));
                wanted.add(t);
                copied++;
                if (Files.exists(t) && Arrays.equals(Files.readAllBytes(p), Files.readAllBytes(t))) continue;
                Files.createDirectories(t.getParent());
                Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        if (Files.exists(out)) try (Stream<Path> s = Files.walk(out)) {
            for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) if (!wanted.contains(p)) Files.delete(p);
        }
        System.out.println("[FilterSources] " + copied + " files compiled, " + skip.size() + " left out (" + args[1] + ")");
    }
}
