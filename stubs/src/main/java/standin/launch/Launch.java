// The stand-in host's launcher: sets up Mixin with MixinHostService, checks that every mixin of the
// given configs applies, then runs the stand-in client's Main through the game class loader.
package standin.launch;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.service.MixinService;

/**
 * {@code java -cp CLASSPATH standin.launch.Launch --mixin.config NAME... [client args]}: every
 * {@code --mixin.config NAME} pair is taken out, the rest goes to
 * {@code net.minecraft.client.main.Main.main}.
 */
public final class Launch {
    private static final String MIXIN_ANNOTATION = "Lorg/spongepowered/asm/mixin/Mixin;";

    /** The loader of the game's classes; MixinHostService reads through it. */
    static GameClassLoader gameLoader;

    private Launch() {
    }

    public static void main(String[] args) throws Throwable {
        List<String> configs = new ArrayList<>();
        List<String> rest = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            // A trailing --mixin.config with no name after it is not read as a flag; it goes on to
            // the client like any other argument.
            if (args[i].equals("--mixin.config") && i + 1 < args.length) {
                configs.add(args[++i]);
            } else {
                rest.add(args[i]);
            }
        }

        gameLoader = new GameClassLoader(Launch.class.getClassLoader());
        Thread.currentThread().setContextClassLoader(gameLoader);
        try {
            setUpMixin(configs);
            for (String config : configs) {
                checkMixinsApply(config);
            }
        } catch (IllegalStateException e) {
            System.err.println("Start failed: " + e.getMessage());
            System.exit(1);
        } catch (Throwable t) {
            System.err.println("Start failed: " + describe(t));
            System.exit(1);
        }

        // Main is loaded and initialized through the game loader, so it and every game class it
        // reaches pass through Mixin's transformer.
        Method main = Class.forName("net.minecraft.client.main.Main", true, gameLoader)
                .getMethod("main", String[].class);
        try {
            main.invoke(null, (Object) rest.toArray(new String[0]));
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private static void setUpMixin(List<String> configs) throws ReflectiveOperationException {
        MixinBootstrap.init();
        for (String config : configs) {
            Mixins.addConfiguration(config);
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        // gotoPhase is not public in Mixin, hence the reflection; the phase moves to INIT and then
        // DEFAULT before the transformer is created and before any game class loads.
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        gameLoader.setTransformer(((MixinHostService) MixinService.getService()).createTransformer());
    }

    /**
     * Loads the target classes of every mixin the config lists for the client, so that Mixin
     * applies them now: a failing mixin of a required config throws here, and a mixin Mixin never
     * took up for one of its targets (not selected, wrong side) is an error too.
     */
    private static void checkMixinsApply(String config) throws Exception {
        JsonObject json;
        try (InputStream in = gameLoader.getResourceAsStream(config)) {
            if (in == null) {
                throw new IllegalStateException("mixin config " + config + " is not on the class path");
            }
            json = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        String mixinPackage = json.get("package").getAsString();
        for (String list : new String[] {"mixins", "client"}) {
            JsonArray names = json.has(list) ? json.getAsJsonArray(list) : new JsonArray();
            for (JsonElement name : names) {
                String mixin = mixinPackage + "." + name.getAsString();
                for (String target : targetsOf(mixin)) {
                    checkApplied(config, name.getAsString(), mixin, target);
                }
            }
        }
    }

    private static void checkApplied(String config, String entry, String mixin, String target) {
        String what = "mixin " + mixin + " (" + config + ")";
        if (!GameClassLoader.isGameClass(target)) {
            throw new IllegalStateException(what + " targets " + target + ", which is not a game class");
        }
        try {
            Class.forName(target, false, gameLoader);
        } catch (Throwable t) {
            throw new IllegalStateException("loading " + target + ", a target of " + what + ", failed: " + describe(t));
        }
        if (!MixinHostService.wasApplied(target, config, entry)) {
            throw new IllegalStateException(what + " was not applied to " + target);
        }
    }

    /** The classes named by the mixin's {@code @Mixin} annotation: its {@code value} and {@code targets}. */
    private static List<String> targetsOf(String mixin) throws Exception {
        byte[] bytes = gameLoader.readClassBytes(mixin);
        if (bytes == null) {
            throw new IllegalStateException("mixin class " + mixin + " is not on the class path");
        }
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE);
        List<AnnotationNode> annotations = new ArrayList<>();
        if (node.invisibleAnnotations != null) {
            annotations.addAll(node.invisibleAnnotations);
        }
        if (node.visibleAnnotations != null) {
            annotations.addAll(node.visibleAnnotations);
        }
        List<String> targets = new ArrayList<>();
        for (AnnotationNode annotation : annotations) {
            if (!annotation.desc.equals(MIXIN_ANNOTATION) || annotation.values == null) {
                continue;
            }
            // ASM keeps annotation values as alternating name and value entries, hence the step of
            // two; a class literal arrives as an ASM Type, and a targets string may use slashes,
            // turned into dots here.
            for (int i = 0; i < annotation.values.size(); i += 2) {
                String key = (String) annotation.values.get(i);
                Object values = annotation.values.get(i + 1);
                if (key.equals("value")) {
                    for (Object type : (List<?>) values) {
                        targets.add(((Type) type).getClassName());
                    }
                } else if (key.equals("targets")) {
                    for (Object name : (List<?>) values) {
                        targets.add(((String) name).replace('/', '.'));
                    }
                }
            }
        }
        if (targets.isEmpty()) {
            throw new IllegalStateException(mixin + " has no @Mixin targets");
        }
        return targets;
    }

    /** The messages of a throwable and its causes, on one line. */
    private static String describe(Throwable t) {
        StringBuilder text = new StringBuilder();
        for (Throwable cause = t; cause != null; cause = cause.getCause()) {
            if (text.length() > 0) {
                text.append(" <- ");
            }
            text.append(cause.getClass().getSimpleName()).append(": ").append(cause.getMessage());
        }
        return text.toString();
    }
}
