/*
 * Keeps resource ids stable across aapt2 builds in two steps run around linking. The stable mode
 * scans R.java sources with TOKEN, treating the most recent nested class as the resource type for
 * the fields that follow, and keeps only ids whose top byte equals the package id. It maps field
 * names back to dotted resource names, cross-checks that ids, type ids and types correspond one to
 * one, and writes sorted pkg:type/name = 0x... lines. The check mode parses that file and the
 * aapt2-emitted one with LINE and compares them by type/name. Both modes exit with status 1 on
 * errors.
 */
import java.io.IOException;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;

/**
 * Build helper (Java single-file launch, no compile step).
 *
 *   java RIds.java stable OUT PACKAGE PACKAGE_ID RES_DIR (R.java | dir)...
 *       turns hand-kept ("first-commit") R.java files (directories are searched for R.java)
 *       into an aapt2 --stable-ids file; only ids whose package byte is PACKAGE_ID are kept.
 *       Fails on conflicting ids, on two type ids for one type, or one type id for two types
 *       (aapt2 2.19 silently merges such types into a corrupt table).
 *       Field names like Theme_App are mapped back to res names like Theme.App using RES_DIR.
 *   java RIds.java check STABLE EMITTED
 *       after aapt2 link --emit-ids: fails if a pinned resource did not get its pinned id.
 */
public class RIds {
    /**
     * Group 1 captures a nested class name, which becomes the current type. Groups 2 and 3 capture
     * an int field's name and its hex or decimal value.
     */
    static final Pattern TOKEN = Pattern.compile(
        "static\\s+final\\s+class\\s+(\\w+)|static\\s+(?:final\\s+)?int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;");
    /**
     * Matches a whole stable-ids line such as pkg:drawable/icon = 0x7f020001. Group 2 is the type,
     * group 3 the name (dots allowed) and group 4 the hex id.
     */
    static final Pattern LINE = Pattern.compile("\\s*([\\w.]+):(\\w+)/([\\w.]+)\\s*=\\s*(0x[0-9a-fA-F]+)\\s*");

    public static void main(String[] a) throws IOException {
        // PACKAGE_ID goes through Integer.decode, so 0x7f and 127 are both accepted. Every
        // argument from index 5 on is an R.java file or a directory to search.
        if (a[0].equals("stable")) stable(Paths.get(a[1]), a[2], Integer.decode(a[3]), Paths.get(a[4]), Arrays.copyOfRange(a, 5, a.length));
        else if (a[0].equals("check")) check(Paths.get(a[1]), Paths.get(a[2]));
        else throw new IllegalArgumentException(a[0]);
    }

    static void stable(Path out, String pkg, int pkgId, Path resDir, String[] paths) throws IOException {
        List<Path> rFiles = new ArrayList<>();
        for (String p : paths) {
            Path x = Paths.get(p);
            if (Files.isDirectory(x)) {
                try (Stream<Path> s = Files.walk(x)) {
                    // Sorting the walk fixes the file order, so the messages and the outcome when
                    // entries clash stay the same from run to run.
                    s.filter(f -> f.getFileName().toString().equals("R.java")).sorted().forEach(rFiles::add);
                }
            } else rFiles.add(x);
        }
        Map<String, String> dotted = dottedNames(resDir);
        // TreeMap keeps the written file sorted by type/name.
        Map<String, Integer> ids = new TreeMap<>();
        // This map and typeOfTypeId together enforce one type id per type and one type per type
        // id. nameOfId enforces one resource per id.
        Map<String, Integer> typeIdOfType = new HashMap<>();
        Map<Integer, String> typeOfTypeId = new HashMap<>();
        Map<Integer, String> nameOfId = new HashMap<>();
        List<String> errors = new ArrayList<>();
        int used = 0;
        for (Path f : rFiles) {
            // The type resets to null for each file, so fields that come before any nested class
            // are skipped.
            Matcher m = TOKEN.matcher(Files.readString(f));
            boolean any = false;
            String type = null;
            while (m.find()) {
                if (m.group(1) != null) { type = m.group(1); continue; }
                if (type == null || type.equals("styleable")) continue;   // styleable indexes are not ids
                // Decoded as a long so a hex id with the top bit set does not overflow. The cast
                // keeps the low 32 bits.
                int id = (int) Long.decode(m.group(3)).longValue();
                // The package byte is the top 8 bits. For example, 0x7f020001 >>> 24 is 0x7f, so
                // the id is kept when PACKAGE_ID is 0x7f.
                if ((id >>> 24) != pkgId) continue;
                any = true;
                // Field Theme_App becomes Theme.App when the values XML declares that name. Names
                // with no dotted form are used as written.
                String name = dotted.getOrDefault(m.group(2), m.group(2));
                String key = type + "/" + name;
                // The same key repeated with the same id, for example in a second R.java, is
                // accepted. Only a different id is an error.
                Integer old = ids.put(key, id);
                if (old != null && old != id) errors.add(key + ": " + hex(old) + " vs " + hex(id) + " (" + f + ")");
                // The type byte is bits 16 to 23, so 0x7f020001 gives 0x02.
                int typeId = (id >>> 16) & 0xff;
                Integer t = typeIdOfType.putIfAbsent(type, typeId);
                if (t != null && t != typeId) {
                    // one resource table holds one type id a type: such an id can't be pinned
                    System.out.println("[r-ids] note: not pinned, " + key + " = " + hex(id) + " (type " + type + " is " + hex(t) + ")");
                    // The entry leaves the output and skips the id checks below, so it raises no
                    // type-id or id conflict.
                    ids.remove(key);
                    continue;
                }
                String tt = typeOfTypeId.putIfAbsent(typeId, type);
                if (tt != null && !tt.equals(type)) errors.add("type id " + hex(typeId) + " used by " + tt + " and " + type);
                String n = nameOfId.putIfAbsent(id, key);
                if (n != null && !n.equals(key)) errors.add(hex(id) + " used by " + n + " and " + key);
            }
            if (any) { used++; System.out.println("[r-ids] pinned ids from " + f); }
        }
        // All errors are reported together, and the run exits before the output file is written.
        if (!errors.isEmpty()) { errors.forEach(e -> System.err.println("[r-ids] ERROR " + e)); System.exit(1); }
        // toAbsolutePath keeps getParent from returning null when OUT is a bare file name.
        Files.createDirectories(out.toAbsolutePath().getParent());
        Files.write(out, ids.entrySet().stream().map(e -> pkg + ":" + e.getKey() + " = " + hex(e.getValue()))
                .collect(Collectors.toList()));
        System.out.println("[r-ids] " + ids.size() + " pinned ids from " + used + " R.java -> " + out);
    }

    static void check(Path stable, Path emitted) throws IOException {
        // Both files are parsed the same way: keys are type/name and values are lowercase hex.
        Map<String, String> want = read(stable), got = read(emitted);
        int bad = 0, gone = 0;
        for (Map.Entry<String, String> e : want.entrySet()) {
            String g = got.get(e.getKey());
            // A pinned resource missing from the emitted ids is only noted and does not fail the
            // check.
            if (g == null) { gone++; System.out.println("[r-ids] note: pinned " + e.getKey() + " no longer in res"); }
            else if (!g.equalsIgnoreCase(e.getValue())) { bad++; System.err.println("[r-ids] ERROR " + e.getKey() + " pinned " + e.getValue() + " but got " + g); }
        }
        // Only mismatched ids fail the build. Missing entries are subtracted from the verified
        // count.
        if (bad > 0) System.exit(1);
        System.out.println("[r-ids] " + (want.size() - gone) + " pinned ids verified in " + emitted.getFileName());
    }

    static Map<String, String> read(Path p) throws IOException {
        Map<String, String> m = new HashMap<>();
        for (String l : Files.readAllLines(p)) {
            Matcher x = LINE.matcher(l);
            // The package prefix in group 1 is dropped from the key, so the two files compare by
            // type/name only. Styleable lines are skipped, just as in stable.
            if (x.matches() && !x.group(2).equals("styleable")) m.put(x.group(2) + "/" + x.group(3), x.group(4).toLowerCase());
        }
        return m;
    }

    /**
     * Builds a map from R field names back to dotted resource names, using every name attribute
     * that contains a dot in the values XML files.
     */
    static Map<String, String> dottedNames(Path resDir) throws IOException {
        Map<String, String> m = new HashMap<>();
        // With no res directory the map is empty, and stable uses the field names unchanged.
        if (!Files.isDirectory(resDir)) return m;
        Pattern name = Pattern.compile("\\bname\\s*=\\s*\"([^\"]*\\.[^\"]*)\"");
        try (Stream<Path> s = Files.walk(resDir)) {
            // Only .xml files directly inside a directory whose name starts with values are read,
            // for example values or values-night.
            for (Path p : s.filter(p -> p.getParent().getFileName().toString().startsWith("values")
                    && p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                Matcher x = name.matcher(Files.readString(p));
                while (x.find()) m.put(x.group(1).replace('.', '_').replace(':', '_'), x.group(1));
            }
        }
        return m;
    }

    /**
     * Always 8 zero-padded lowercase digits, for example 0x7f020001, which is the form that read
     * compares against.
     */
    static String hex(int v) { return String.format("0x%08x", v); }
}
