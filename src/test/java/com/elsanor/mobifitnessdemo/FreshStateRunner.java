package com.elsanor.mobifitnessdemo;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Opcodes;
import org.robolectric.internal.bytecode.Sandbox;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * AppTestRunner for tests that each start the app as a fresh process would: the sandbox (and so
 * every static field) is shared by all tests of the JVM, so before each test the app's singletons
 * (static fields of their own class), Prefs' cached settings and the default EventBus, which still
 * holds the earlier tests' activities, are cleared.
 */
public class FreshStateRunner extends AppTestRunner {

    private static final String[] OTHER_STATICS = {
            "com.elsanor.mobifitnessdemo.utils.Prefs#colorSettings",
            "com.elsanor.mobifitnessdemo.utils.Prefs#navigationActionInfo",
            "de.greenrobot.event.EventBus#defaultInstance"};
    private static List<String> statics;

    public FreshStateRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        ClassLoader loader = sandbox.getRobolectricClassLoader();
        for (String s : statics()) {
            Field field = Class.forName(s.substring(0, s.indexOf('#')), false, loader).getDeclaredField(s.substring(s.indexOf('#') + 1));
            field.setAccessible(true);
            field.set(null, null);
        }
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    private static synchronized List<String> statics() throws Exception {
        if (statics == null) {
            statics = new ArrayList<>();
            for (String s : OTHER_STATICS) statics.add(s);
            collectSingletons(new File(FreshStateRunner.class.getClassLoader().getResource("com/elsanor/mobifitnessdemo/R.class").toURI()).getParentFile(), statics);
        }
        return statics;
    }

    /** Adds "class#field" for each static, non-final field whose type is its own class. */
    private static void collectSingletons(File dir, List<String> out) throws Exception {
        for (File f : dir.listFiles()) {
            if (f.isDirectory()) {
                collectSingletons(f, out);
            } else if (f.getName().endsWith(".class")) {
                try (InputStream in = new FileInputStream(f)) {
                    new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                        String owner;

                        @Override
                        public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                            owner = name;
                        }

                        @Override
                        public FieldVisitor visitField(int access, String name, String descriptor, String signature, Object value) {
                            if ((access & Opcodes.ACC_STATIC) != 0 && (access & Opcodes.ACC_FINAL) == 0
                                    && descriptor.equals("L" + owner + ";")) {
                                out.add(owner.replace('/', '.') + "#" + name);
                            }
                            return null;
                        }
                    }, ClassReader.SKIP_CODE);
                }
            }
        }
    }
}
