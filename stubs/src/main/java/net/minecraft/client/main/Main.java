// Stand-in for the Minecraft client's entry point, doing the host's part and no more: finds the
// mods by their META-INF/mods.toml, constructs each @Mod class, loads the client configs, posts
// the mod-bus events, reloads resources, joins a world, then reads typed lines from standard
// input (the README lists them). After each line it runs until idle.
package net.minecraft.client.main;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.talhanation.recruits.client.RecruitsClientSetup;
import com.talhanation.recruits.client.render.corpse.RecruitCorpseClientRenderer;
import com.talhanation.recruits.compat.corpse.RecruitCorpseAppearance;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.scores.Team;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class Main {
    private static final String MOD_ANNOTATION = "Lnet/minecraftforge/fml/common/Mod;";
    private static final List<String> BIOMES = List.of(
            "plains", "desert", "jungle", "savanna", "snowy_plains", "swamp", "taiga", "forest");

    private final Minecraft minecraft;
    private final List<EventBus> modBuses = new ArrayList<>();
    private final List<PreparableReloadListener> reloadListeners = new ArrayList<>();
    private final Map<String, ClientLevel> levels = new LinkedHashMap<>();
    private final List<AbstractRecruitEntity> units = new ArrayList<>();
    private final List<AbstractRecruitEntity> corpses = new ArrayList<>();
    private CommandDispatcher<CommandSourceStack> commands;
    private long gameTime;
    private final CommandSourceStack source = new CommandSourceStack(
            message -> System.out.println("[chat] " + message.getString()),
            message -> System.out.println("[chat error] " + message.getString()));

    private Main() {
        minecraft = new Minecraft();
    }

    /**
     * Minecraft's Main parses launch options and hands control to the game loop, with Forge's
     * loader constructing the mods; this one runs start-up itself, in an order that matters:
     * configs load after the mods are constructed and before registerRenderers reads
     * RecruitsLookLikeVillagers.
     */
    public static void main(String[] args) throws Exception {
        FMLPaths.setGameDir(Path.of(argument(args, "--gameDir", "run")));
        Files.createDirectories(FMLPaths.CONFIGDIR.get());
        RecruitsClientSetup.registerEntityTypes();
        RecruitsClientSetup.registerConfig();
        // Reading a field initialises Items, which registers the vanilla items.
        Items.f_41852_.getClass();

        Main client = new Main();
        client.constructMods();
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, FMLPaths.CONFIGDIR.get());
        client.modBuses.forEach(bus -> bus.post(new RegisterClientReloadListenersEvent(client.reloadListeners)));
        RecruitsClientSetup.registerRenderers();
        client.reloadResources();
        client.joinWorld(0L);
        System.out.println("[client] ready");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            // Forge's file watcher: a config edited on disk is reloaded before the next line.
            ConfigTracker.INSTANCE.checkForChanges();
            client.runUntilIdle();
            // Only the start is trimmed: a trailing space matters to suggest.
            line = line.stripLeading();
            if (!line.isBlank()) {
                System.out.println("> " + line);
            }
            if (line.strip().equals("quit")) {
                break;
            }
            if (!line.isBlank() && !line.startsWith("#")) {
                client.handle(line);
                client.runUntilIdle();
            }
        }
        System.exit(0);
    }

    private static String argument(String[] args, String name, String fallback) {
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals(name)) {
                return args[i + 1];
            }
        }
        return fallback;
    }

    // ------------------------------------------------------------------
    //  Start-up
    // ------------------------------------------------------------------

    /** Each mods.toml's mod ids, constructed from the @Mod class found beside it. */
    private void constructMods() throws Exception {
        // In Forge, discovery and construction belong to its loader; here every modId in a toml
        // needs an @Mod class beside it, or start-up stops with IllegalStateException, and each
        // mod gets a fresh bus and loading contexts set just before its constructor runs.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Enumeration<URL> tomls = loader.getResources("META-INF/mods.toml");
        while (tomls.hasMoreElements()) {
            URL toml = tomls.nextElement();
            Config mods;
            try (InputStream in = toml.openStream()) {
                mods = new TomlParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
            Map<String, String> modClasses = findModClasses(toml);
            for (Config mod : mods.<List<Config>>get("mods")) {
                String modId = mod.get("modId");
                String className = modClasses.get(modId);
                if (className == null) {
                    throw new IllegalStateException("No @Mod class for mod id " + modId + " beside " + toml);
                }
                EventBus modBus = new EventBus();
                modBuses.add(modBus);
                FMLJavaModLoadingContext.set(new FMLJavaModLoadingContext(modBus));
                ModLoadingContext.set(new ModLoadingContext(modId, modBus));
                Class.forName(className, true, loader).getConstructor().newInstance();
                System.out.println("[client] constructed mod " + modId + " (" + className + ")");
            }
        }
    }

    /** Reads every class file beside a mods.toml (its jar or folder) and maps each @Mod value to its class. */
    private static Map<String, String> findModClasses(URL toml) throws IOException, URISyntaxException {
        Map<String, String> found = new LinkedHashMap<>();
        if (toml.getProtocol().equals("jar")) {
            try (JarFile jar = new JarFile(Path.of(((JarURLConnection) toml.openConnection()).getJarFileURL().toURI()).toFile())) {
                for (JarEntry entry : Collections.list(jar.entries())) {
                    if (entry.getName().endsWith(".class")) {
                        try (InputStream in = jar.getInputStream(entry)) {
                            readModAnnotation(in.readAllBytes(), found);
                        }
                    }
                }
            }
        } else {
            // A folder's toml sits at ROOT/META-INF/mods.toml, so two getParent calls give ROOT,
            // whose class files are all read.
            Path dir = Path.of(toml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(dir)) {
                for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                    readModAnnotation(Files.readAllBytes(file), found);
                }
            }
        }
        return found;
    }

    private static void readModAnnotation(byte[] bytes, Map<String, String> found) {
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            private String name;

            @Override
            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                this.name = name.replace('/', '.');
            }

            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (!descriptor.equals(MOD_ANNOTATION)) {
                    return null;
                }
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String key, Object value) {
                        found.put(String.valueOf(value), name);
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }

    /** F3+T: renderers made anew, then every reload listener prepares and applies. */
    private void reloadResources() {
        minecraft.m_91290_().m_6213_();
        reloadListeners.forEach(listener -> listener.m_5540_(Util.m_183991_(), minecraft));
        runUntilIdle();
    }

    /** A world is joined: its levels, the client commands registered, the tags synced. */
    private void joinWorld(long gameTime) {
        this.gameTime = gameTime;
        levels.clear();
        commands = new CommandDispatcher<>();
        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(commands));
        MinecraftForge.EVENT_BUS.post(new TagsUpdatedEvent());
    }

    private ClientLevel level(String dimension) {
        String id = dimension.contains(":") ? dimension : "minecraft:" + dimension;
        // One level per id, kept until joinWorld clears the map; "nether" becomes
        // minecraft:nether, not the_nether, and so gets the plains holder.
        return levels.computeIfAbsent(id, key -> new ClientLevel(new ResourceKey<>(new ResourceLocation(key)),
                biome(switch (key) {
                    case "minecraft:the_nether" -> "nether_wastes";
                    case "minecraft:the_end" -> "the_end";
                    default -> "plains";
                }), gameTime));
    }

    private static Holder<Biome> biome(String name) {
        ResourceLocation id = new ResourceLocation(name);
        List<TagKey<Biome>> tags = new ArrayList<>();
        // Only names in BIOMES get tags, e.g. desert gets is_overworld and is_desert, while
        // nether_wastes and the_end get none.
        if (BIOMES.contains(id.m_135815_())) {
            tags.add(new TagKey<>(new ResourceLocation("minecraft", "is_overworld")));
            tags.add(new TagKey<>(new ResourceLocation("minecraft", "is_" + id.m_135815_())));
        }
        return new Holder<>(new Biome(), new ResourceKey<>(id), tags);
    }

    /** Runs main-thread tasks and waits for the background worker until neither has work. */
    private void runUntilIdle() {
        ThreadPoolExecutor background = Util.m_183991_();
        // The real client drains its queue every frame in its render loop; with none here, this
        // repeats until a pass runs no queued task and the single background worker has finished
        // all it was given, sleeping 2 ms only while the worker alone is busy.
        while (true) {
            boolean ran = minecraft.runAllTasks();
            boolean busy = background.getCompletedTaskCount() < background.getTaskCount();
            if (!ran && !busy) {
                return;
            }
            if (!ran) {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    // ------------------------------------------------------------------
    //  Typed lines
    // ------------------------------------------------------------------

    private void handle(String line) {
        String[] words = line.strip().split("\\s+");
        try {
            switch (words[0]) {
                case "spawn" -> spawn(words);
                case "edit" -> edit(unit(words, 1), words, 2);
                case "look" -> look(words);
                case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                case "render" -> render();
                case "corpse" -> corpse(unit(words, 1));
                case "reload" -> {
                    reloadResources();
                    System.out.println("[client] resources reloaded");
                }
                case "tags" -> {
                    MinecraftForge.EVENT_BUS.post(new TagsUpdatedEvent());
                    System.out.println("[client] tags synced");
                }
                case "logout" -> logout();
                case "suggest" -> suggest(line.substring("suggest".length()).stripLeading());
                default -> {
                    if (line.startsWith("/")) {
                        command(line.strip().substring(1));
                    } else {
                        System.out.println("[client] unknown line: " + line);
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            System.out.println("[client] " + e.getMessage());
        }
    }

    private void command(String input) {
        try {
            commands.execute(input, source);
        } catch (CommandSyntaxException e) {
            System.out.println("[chat error] " + e.getMessage());
        }
    }

    private void suggest(String input) {
        String typed = input.startsWith("/") ? input.substring(1) : input;
        List<String> offered = commands.getCompletionSuggestions(commands.parse(typed, source)).join()
                .getList().stream().map(suggestion -> suggestion.getText()).toList();
        System.out.println("[suggest] " + String.join(" ", offered));
    }

    private void spawn(String[] words) {
        if (words.length < 2) {
            throw new IllegalArgumentException("usage: spawn TYPE [key=value...]");
        }
        ResourceLocation typeId = new ResourceLocation(words[1].contains(":") ? words[1] : "recruits:" + words[1]);
        var type = BuiltInRegistries.f_256780_.m_6612_(typeId)
                .orElseThrow(() -> new IllegalArgumentException("unknown entity type " + typeId));
        AbstractRecruitEntity unit = (AbstractRecruitEntity) type.m_20615_(level("overworld"));
        // units.size() is read before the add, so the first unit gets 0, the second 16, the third
        // 32; edit runs before the add too, so a bad key leaves no unit behind.
        unit.m_6034_(units.size() * 16, 64, 0);
        edit(unit, words, 2);
        units.add(unit);
        System.out.println("[client] spawned unit " + units.size() + ": " + describe(unit));
    }

    private AbstractRecruitEntity unit(String[] words, int index) {
        try {
            // Indices are 1-based: "edit 0" asks for index -1 and, like a missing or non-numeric
            // word, ends as "no unit".
            return units.get(Integer.parseInt(words[index]) - 1);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("no unit " + (words.length > index ? words[index] : "given"));
        }
    }

    /** Applies key=value settings to a unit. */
    private void edit(AbstractRecruitEntity unit, String[] words, int from) {
        for (int i = from; i < words.length; i++) {
            int eq = words[i].indexOf('=');
            if (eq < 0) {
                throw new IllegalArgumentException("expected key=value, got " + words[i]);
            }
            String key = words[i].substring(0, eq);
            String value = words[i].substring(eq + 1);
            // Keys apply left to right, one at a time, so when a later key throws, the earlier
            // ones on an edited unit stay applied.
            switch (key) {
                case "uuid" -> unit.m_20084_(UUID.fromString(value));
                case "team" -> unit.setTeam(value.equals("none") ? null : new Team(value));
                case "color" -> unit.setColor(Integer.parseInt(value));
                case "biome" -> unit.setBiome(Integer.parseInt(value));
                case "variant" -> unit.setVariant(Integer.parseInt(value));
                case "mainhand" -> unit.setHand(true, stack(value));
                case "offhand" -> unit.setHand(false, stack(value));
                case "at" -> unit.m_9236_().setBiome(unit.m_20183_(), biome(value));
                case "dimension" -> unit.setLevel(level(value));
                default -> throw new IllegalArgumentException("unknown key " + key);
            }
        }
        if (from < words.length && words[0].equals("edit")) {
            System.out.println("[client] edited: " + describe(unit));
        }
    }

    private static ItemStack stack(String name) {
        if (name.equals("none") || name.equals("air")) {
            return ItemStack.f_41583_;
        }
        ResourceLocation id = new ResourceLocation(name);
        return new ItemStack(BuiltInRegistries.f_257033_.m_6612_(id)
                .orElseThrow(() -> new IllegalArgumentException("unknown item " + id)), 1);
    }

    private static String describe(AbstractRecruitEntity unit) {
        Level level = unit.m_9236_();
        return BuiltInRegistries.f_256780_.m_7981_(unit.m_6095_()) + " uuid=" + unit.m_20148_()
                + " team=" + (unit.m_5647_() == null ? "none" : unit.m_5647_().m_5758_())
                + " color=" + unit.getColor() + " biome=" + unit.getBiome() + " variant=" + unit.getVariant()
                + " mainhand=" + itemName(unit.m_21205_()) + " offhand=" + itemName(unit.m_21206_())
                + " at=" + level.m_204166_(unit.m_20183_()).key().m_135782_()
                + " dimension=" + level.m_46472_().m_135782_();
    }

    private static String itemName(ItemStack stack) {
        return stack.m_41619_() ? "none" : BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString();
    }

    private void look(String[] words) {
        if (words.length > 1 && words[1].equals("none")) {
            minecraft.f_91076_ = null;
            System.out.println("[client] looking at nothing");
            return;
        }
        minecraft.f_91076_ = unit(words, 1);
        System.out.println("[client] looking at unit " + words[1]);
    }

    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            gameTime++;
            levels.values().forEach(ClientLevel::m_104804_);
            units.forEach(unit -> unit.f_19797_++);
        }
        System.out.println("[client] game time " + gameTime);
    }

    private void corpse(AbstractRecruitEntity unit) {
        RecruitCorpseAppearance.Data data = new RecruitCorpseAppearance.Data(
                BuiltInRegistries.f_256780_.m_7981_(unit.m_6095_()), unit.m_20148_(),
                unit.m_5647_() == null ? null : unit.m_5647_().m_5758_(),
                unit.getColor(), unit.getBiome(), unit.getVariant());
        AbstractRecruitEntity dummy = RecruitCorpseClientRenderer.getOrCreateDummyRecruit(level("overworld"), data);
        // Equal appearance data can give back the cached dummy, which is then not listed a second
        // time.
        if (!corpses.contains(dummy)) {
            corpses.add(dummy);
        }
        System.out.println("[client] corpse " + corpses.size() + " of unit " + (units.indexOf(unit) + 1));
    }

    /** One block per unit, then per corpse: each pass, what it drew or that it was skipped. */
    private void render() {
        for (int i = 0; i < units.size(); i++) {
            render("unit " + (i + 1), units.get(i));
        }
        for (int i = 0; i < corpses.size(); i++) {
            render("corpse " + (i + 1), corpses.get(i));
        }
    }

    private void render(String name, AbstractRecruitEntity unit) {
        System.out.println("[render] " + name + " " + BuiltInRegistries.f_256780_.m_7981_(unit.m_6095_())
                + " team=" + (unit.m_5647_() == null ? "none" : unit.m_5647_().m_5758_())
                + " (" + minecraft.m_91290_().m_114382_(unit).getClass().getSimpleName() + ")");
        RenderLog log = new RenderLog();
        minecraft.m_91290_().m_114384_(unit, new PoseStack(), log, 0xF000F0);
        log.lines.forEach(line -> System.out.println("  " + line));
    }

    /** Lists each pass with the textures it drew into and the parts drawn with each. */
    private static final class RenderLog implements LivingEntityRenderer.RenderLog {
        private final List<String> lines = new ArrayList<>();
        private final List<StringBuilder> draws = new ArrayList<>();
        private String pass;

        @Override
        public void pass(String name) {
            // A pass is summarised only when the next one starts, so a pass with no later call to
            // pass is never listed.
            if (pass != null) {
                lines.add(pass + ": " + (draws.isEmpty() ? "skipped"
                        : "drawn " + String.join(" ", draws.stream().map(draw -> draw + "]").toList())));
            }
            pass = name;
            draws.clear();
        }

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            StringBuilder draw = new StringBuilder(type.texture() + " [");
            draws.add(draw);
            int start = draw.length();
            return part -> draw.append(draw.length() > start ? " " : "").append(part);
        }
    }

    private void logout() {
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        levels.values().forEach(level -> MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(level)));
        minecraft.f_91076_ = null;
        corpses.clear();
        // joinWorld empties the levels map, so the units are copied first and rebuilt in levels
        // fetched afresh, spaced by the same units.size() * 16 rule as spawn.
        List<AbstractRecruitEntity> old = List.copyOf(units);
        units.clear();
        joinWorld(gameTime);
        // The server sends the same units again, as new entities of the new world.
        for (AbstractRecruitEntity unit : old) {
            AbstractRecruitEntity again = (AbstractRecruitEntity) unit.m_6095_().m_20615_(level(
                    unit.m_9236_().m_46472_().m_135782_().toString()));
            again.m_20084_(unit.m_20148_());
            again.setTeam(unit.m_5647_());
            again.setColor(unit.getColor());
            again.setBiome(unit.getBiome());
            again.setVariant(unit.getVariant());
            again.setHand(true, unit.m_21205_());
            again.setHand(false, unit.m_21206_());
            again.m_6034_(units.size() * 16, 64, 0);
            again.m_9236_().setBiome(again.m_20183_(), unit.m_9236_().m_204166_(unit.m_20183_()));
            units.add(again);
        }
        System.out.println("[client] logged out; joined a new world with " + units.size() + " unit(s)");
    }
}
