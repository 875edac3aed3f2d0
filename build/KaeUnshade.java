/*
 * Copies a jar entry by entry from args[0] to args[1], keeping entry names and order. Each .class
 * entry is parsed with ASM, passed through a ClassRemapper and written back; other entries are
 * copied byte for byte. The remapper moves every internal name under the SHADED prefix to the same
 * name under com/intellij/. One class, the AndroidComponentRegistrar companion, also gets a
 * patching visitor in front of the remapper. That visitor swaps the body of reportRemovedError for
 * a bare return.
 */
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * Makes org.jetbrains.kotlin:kotlin-android-extensions (built for kotlin-compiler-embeddable, i.e. against the
 * relocated org.jetbrains.kotlin.com.intellij.* classes) loadable by kotlin-maven-plugin, which runs the
 * unrelocated org.jetbrains.kotlin:kotlin-compiler (com.intellij.*), and turns the unconditional
 * "plugin is no longer supported" error of Kotlin >= 1.8 into a no-op.
 * Usage: java -cp asm.jar:asm-commons.jar KaeUnshade.java in.jar out.jar
 */
public class KaeUnshade {
    /**
     * Internal-name form, with slashes and a trailing slash, so the prefix only matches whole
     * package segments; e.g. org/jetbrains/kotlin/com/intellij/a/B maps to com/intellij/a/B.
     */
    static final String SHADED = "org/jetbrains/kotlin/com/intellij/";

    public static void main(String[] args) throws Exception {
        Remapper unshade = new Remapper() {
            @Override
            public String map(String internalName) {
                // Names outside the prefix come back unchanged, so Kotlin and JDK references are
                // left alone.
                return internalName.startsWith(SHADED)
                        ? "com/intellij/" + internalName.substring(SHADED.length()) : internalName;
            }
        };
        // Closing the ZipOutputStream at the end of the try block also writes the archive's
        // central directory; without it the output jar is unreadable.
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // ZipInputStream.readAllBytes stops at the end of the current entry, so bytes
                // holds exactly this entry. It must be read before getNextEntry moves on.
                byte[] bytes = in.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    ClassReader reader = new ClassReader(bytes);
                    // Flag 0 makes ASM compute neither max stack and locals nor frames, so the
                    // values read are copied through. For the same reason the replacement body
                    // below has to declare its own maxs.
                    ClassWriter writer = new ClassWriter(0);
                    // Event order is reader, then the optional patch visitor, then the remapper,
                    // then the writer.
                    ClassVisitor cv = new ClassRemapper(writer, unshade);
                    // Checked against the name as read, before remapping; this class is outside
                    // the prefix, so its name is not renamed anyway.
                    if (reader.getClassName().equals(
                            "org/jetbrains/kotlin/android/synthetic/AndroidComponentRegistrar$Companion")) {
                        // Wraps the remapper, so the patch sees original names and the
                        // instructions it emits still pass through remapping to the writer.
                        cv = new ClassVisitor(Opcodes.ASM9, cv) {
                            @Override
                            public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] exc) {
                                // The delegate's visitor is created first, which keeps the method
                                // header (access, name, descriptor, signature, exceptions) as it
                                // was; only the code changes.
                                MethodVisitor mv = super.visitMethod(access, name, desc, sig, exc);
                                // Every other method gets the normal visitor, and the reader fills
                                // it as usual.
                                if (!name.equals("reportRemovedError")) return mv;
                                mv.visitCode();
                                mv.visitInsn(Opcodes.RETURN);
                                // With flag 0 the writer takes these numbers as given. RETURN
                                // needs no stack, and the local count must cover the receiver and
                                // parameter slots.
                                mv.visitMaxs(0, 2);
                                mv.visitEnd();
                                // With a null visitor the reader skips everything else of this
                                // method, so only the RETURN written above remains.
                                return null; // drop the original body
                            }
                        };
                    }
                    // Flag 0 keeps frames and debug information as they were read.
                    reader.accept(cv, 0);
                    bytes = writer.toByteArray();
                }
                // A fresh entry carrying only the name, so sizes and CRC are computed for the
                // written bytes; the old entry's values would not match rewritten classes.
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(bytes);
                out.closeEntry();
            }
        }
    }
}
