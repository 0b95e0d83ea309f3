package com.elsanor.mobifitnessdemo;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.internal.bytecode.Sandbox;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Test support of issue 13: before each test's application is created, the app's singletons and
 * cached preferences left by an earlier test in this JVM are dropped, as a new process would have
 * them (a test sandbox keeps the statics of its classes from test to test), and ButterKnife's
 * click debouncing is let go.
 */
public class Issue13Runner extends AppTestRunner {

    public Issue13Runner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        ClassLoader loader = sandbox.getRobolectricClassLoader();
        Path root = Paths.get("target/classes");
        List<String> classes;
        try (Stream<Path> files = Files.walk(root.resolve("com/elsanor/mobifitnessdemo"))) {
            classes = files.map(p -> root.relativize(p).toString())
                    .filter(n -> n.endsWith(".class") && !n.contains("$"))
                    .map(n -> n.substring(0, n.length() - 6).replace(File.separatorChar, '.'))
                    .collect(Collectors.toList());
        }
        for (String name : classes) {
            Class<?> c = Class.forName(name, false, loader);
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                boolean singleton = f.getName().equals("sInstance");
                boolean prefsCache = name.endsWith(".utils.Prefs") && (f.getName().equals("colorSettings") || f.getName().equals("navigationActionInfo"));
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && (singleton || prefsCache)) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        Field bus = Class.forName("de.greenrobot.event.EventBus", false, loader).getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Field clicks = Class.forName("butterknife.internal.DebouncingOnClickListener", false, loader).getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.set(null, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
