// Stand-in for a BungeeCord proxy, to start and test the plugin here: not the real proxy. It loads plugins/*.jar
// with the API's own PluginManager and reads console lines: ping, join NAME [PERMISSION ...],
// player NAME COMMAND ..., end, or a console command.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.event.ServerConnectEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class StandInProxy extends ProxyServer {

    private final Logger logger = Logger.getLogger("StandInProxy");
    private final PluginManager pluginManager = new PluginManager(this);
    private final Map<String, ProxiedPlayer> players = new LinkedHashMap<>();
    private final CommandSender console = sender(CommandSender.class, "CONSOLE", null);
    /**
     * Every ProxyConfig method except isLogCommands throws in this stub, unlike BungeeCord, whose
     * config answers them all.
     */
    private final ProxyConfig config = (ProxyConfig) Proxy.newProxyInstance(ProxyConfig.class.getClassLoader(),
            new Class<?>[]{ProxyConfig.class}, (self, method, args) -> {
                if (method.getName().equals("isLogCommands")) return false;
                throw new UnsupportedOperationException(method.getName());
            });

    public static void main(String[] args) throws IOException {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        StandInProxy proxy = new StandInProxy();
        ProxyServer.setInstance(proxy);
        proxy.pluginManager.detectPlugins(proxy.getPluginsFolder());
        proxy.pluginManager.loadPlugins();
        proxy.pluginManager.enablePlugins();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("end")) {
            if (!line.isBlank()) proxy.run(line.trim());
        }
        for (Plugin plugin : proxy.pluginManager.getPlugins()) {
            plugin.onDisable();
        }
    }

    private void run(String line) {
        String[] words = line.split(" +");
        if (words[0].equals("ping")) {
            ping();
        } else if (words[0].equals("join") && words.length > 1) {
            join(words[1], new HashSet<>(Arrays.asList(words).subList(2, words.length)));
        } else {
            boolean byPlayer = words[0].equals("player") && words.length > 2 && players.containsKey(words[1]);
            CommandSender sender = byPlayer ? players.get(words[1]) : console;
            String command = byPlayer ? line.split(" +", 3)[2] : line;
            if (!pluginManager.dispatchCommand(sender, command)) {
                System.out.println("Unknown command: " + command);
            }
        }
    }

    /**
     * The proxy's own answer, handed to the listeners; printed as it stands after them.
     */
    private void ping() {
        ServerPing ping = new ServerPing(new ServerPing.Protocol("StandIn " + getGameVersion(), getProtocolVersion()),
                new ServerPing.Players(100, getOnlineCount(), new ServerPing.PlayerInfo[0]), new TextComponent("A stand-in proxy"), null);
        // The connection is null here, where BungeeCord passes the pinging client's connection.
        pluginManager.callEvent(new ProxyPingEvent(null, ping, (event, error) -> {
            ServerPing answer = event.getResponse();
            System.out.println("MOTD: " + answer.getDescription());
            System.out.println("Players: " + answer.getPlayers().getOnline() + "/" + answer.getPlayers().getMax());
            System.out.println("Version: " + answer.getVersion().getName() + " (protocol " + answer.getVersion().getProtocol() + ")");
            System.out.println("Hover: " + Arrays.stream(answer.getPlayers().getSample()).map(ServerPing.PlayerInfo::getName).collect(Collectors.joining(", ")));
        }));
    }

    /**
     * The player logs in, then connects to the default server unless a listener cancels or disconnects.
     */
    private void join(String name, Set<String> permissions) {
        ProxiedPlayer player = sender(ProxiedPlayer.class, name, permissions);
        players.put(name, player);
        // The target server is null here, where BungeeCord passes the server the player is headed
        // for.
        ServerConnectEvent event = pluginManager.callEvent(new ServerConnectEvent(player, null, ServerConnectEvent.Reason.JOIN_PROXY));
        if (players.get(name) == player) {
            System.out.println("[" + name + "] " + (event.isCancelled() ? "connect cancelled" : "connected"));
        }
    }

    /**
     * A player with the given permissions or, with none given, the console, which holds them all.
     */
    private <T extends CommandSender> T sender(Class<T> type, String name, Set<String> permissions) {
        String tag = permissions == null ? "" : "[" + name + "] ";
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            switch (method.getName()) {
                case "getName":
                case "toString":
                    return name;
                case "hashCode":
                    return System.identityHashCode(self);
                case "equals":
                    return self == args[0];
                case "hasPermission":
                    return permissions == null || permissions.contains(args[0]);
                case "sendMessage":
                    if (permissions == null || players.get(name) == self) System.out.println(tag + text(args[0]));
                    return null;
                case "disconnect":
                    if (players.remove(name, self)) System.out.println(tag + "disconnected: " + text(args[0]));
                    return null;
                default:
                    throw new UnsupportedOperationException(method.getName());
            }
        }));
    }

    private static String text(Object message) {
        if (message instanceof BaseComponent[]) return BaseComponent.toPlainText((BaseComponent[]) message);
        return message instanceof BaseComponent ? ((BaseComponent) message).toPlainText() : (String) message;
    }

    @Override public String getName() { return "StandInProxy"; }
    @Override public String getVersion() { return "stand-in"; }
    @Override public String getTranslation(String name, Object... args) { return name; }
    @Override public Logger getLogger() { return logger; }
    @Override public Collection<ProxiedPlayer> getPlayers() { return new ArrayList<>(players.values()); }
    @Override public ProxiedPlayer getPlayer(String name) { return players.get(name); }
    /**
     * Always null in this stub, unlike BungeeCord, which finds an online player by UUID.
     */
    @Override public ProxiedPlayer getPlayer(UUID uuid) { return null; }
    /**
     * Always empty here, unlike BungeeCord, which lists the servers from its config.
     */
    @Override public Map<String, ServerInfo> getServers() { return Map.of(); }
    @Override public ServerInfo getServerInfo(String name) { return null; }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public ConfigurationAdapter getConfigurationAdapter() { return null; }
    @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { }
    @Override public ReconnectHandler getReconnectHandler() { return null; }
    @Override public void setReconnectHandler(ReconnectHandler handler) { }
    /**
     * Both stop methods do nothing here, whereas BungeeCord shuts down and disconnects its
     * players.
     */
    @Override public void stop() { }
    @Override public void stop(String reason) { }
    @Override public void registerChannel(String channel) { }
    @Override public void unregisterChannel(String channel) { }
    @Override public Collection<String> getChannels() { return List.of(); }
    @Override public String getGameVersion() { return "1.21"; }
    @Override public int getProtocolVersion() { return 767; }
    @Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { return null; }
    @Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { return null; }
    @Override public CommandSender getConsole() { return console; }
    @Override public File getPluginsFolder() { return new File("plugins"); }
    /**
     * Null in this stub, unlike BungeeCord's working scheduler, so any call on it throws
     * NullPointerException.
     */
    @Override public TaskScheduler getScheduler() { return null; }
    @Override public int getOnlineCount() { return players.size(); }
    /**
     * The broadcast methods print nothing here, whereas BungeeCord sends the message to the
     * console and every player.
     */
    @Override public void broadcast(String message) { }
    @Override public void broadcast(BaseComponent... message) { }
    @Override public void broadcast(BaseComponent message) { }
    @Override public Collection<String> getDisabledCommands() { return List.of(); }
    @Override public ProxyConfig getConfig() { return config; }
    @Override public Collection<ProxiedPlayer> matchPlayer(String partialName) { return List.of(); }
    @Override public Title createTitle() { return null; }
    @Override public Unsafe unsafe() { return null; }
}
