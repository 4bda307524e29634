/*
 * Exercises the AdminLogin plugin end to end by feeding console scripts to the Server class, then
 * checking the printed text and the saved config.yml. start stops any running server and boots a
 * fresh one over the same temporary plugin folder, so config.yml persists and each call acts as a
 * restart, while play keeps the current server. Both clear the shared buffer first, so each
 * returns only the output of its own lines. Players who join with op are the ones the plugin
 * guards.
 */
package com.pribelix.AdminLogin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.*;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AdminLoginTest {
    @TempDir
    File plugins;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Server server;

    String start(String... lines) throws Exception {
        if (server != null) server.stop();
        server = new Server(plugins, new PrintStream(out));
        // Loads the compiled plugin classes, so the build must already have placed plugin.yml and
        // the classes in target/classes.
        server.load(new File("target/classes"));
        return play(lines);
    }

    String play(String... lines) {
        out.reset();
        for (String line : lines) server.console(line);
        return out.toString();
    }

    Path config() {
        return plugins.toPath().resolve("AdminLogin/config.yml");
    }

    @Test
    void enableAddsDefaults() throws Exception {
        Files.createDirectories(config().getParent());
        Files.writeString(config(), "a: 1\n");
        start();
        assertEquals("a: 1\nlogin-timer: true\nlogin-timer-time: 30\n", Files.readString(config()));
    }

    @Test
    void choiceIsKeptWhenConfirmedAndStartsOverOtherwise() throws Exception {
        // Replies a then b do not match, so the choice starts over; c entered twice confirms it.
        String s = start("join Alice op", "chat Alice a", "chat Alice b", "chat Alice c", "chat Alice c");
        assertTrue(s.contains("choose your password") && s.contains("do not match") && s.endsWith("Password set!\n"));
        // The file must end with a line that pairs a dash-prefixed 12-character key with a
        // 64-character value.
        assertTrue(Files.readString(config()).matches("(?s).*-\\w{12}: \\w{64}\n"));
    }

    @Test
    void loginAfterRestartKicksAtMaxAttempts() throws Exception {
        start("join Alice op", "chat Alice pw", "chat Alice pw");
        // After the restart, two misses still allow a third try with the saved password.
        String s = start("join Alice op", "chat Alice x", "chat Alice x", "chat Alice pw");
        assertTrue(s.contains("enter your password...") && s.contains("incorrect") && s.endsWith("Successful!\n"));
        assertTrue(play("join Alice op", "chat Alice x", "chat Alice x", "chat Alice x").contains("failed to login"));
    }

    @Test
    void timerKicksOnlyWhoIsNotLoggedIn() throws Exception {
        start("join Alice op", "chat Alice pw", "chat Alice pw");
        // wait 31 advances the scheduler 31 * 20 = 620 ticks, which is beyond the login-timer-time
        // of 30.
        assertTrue(start("join Alice op", "wait 31").contains("not logged in within"));
        assertFalse(play("join Alice op", "chat Alice pw", "wait 31").contains("kicked"));
        server.stop();
        // Clearing the server keeps start from calling stop, and so onDisable, a second time after
        // the file edit.
        server = null;
        Files.writeString(config(), Files.readString(config()).replace("timer: true", "timer: false"));
        assertFalse(start("join Alice op", "wait 31").contains("kicked"));
    }

    @Test
    void allIsLockedUntilLogin() throws Exception {
        String s = start("join Alice op", "move Alice", "chat Alice /adminlogin", "chat Alice pw", "chat Alice pw", "move Alice");
        assertTrue(s.contains("Alice: cancelled") && s.contains("cannot do commands") && !s.contains("Commands") && s.endsWith("Alice: allowed\n"));
        s = start("join Alice op", "interact Alice", "interact-entity Alice", "chat Alice pw", "chat Alice /adminlogin", "chat Alice hi");
        assertTrue(s.contains("interact Alice: cancelled") && s.contains("entity Alice: cancelled") && s.contains("Commands"));
        assertTrue(s.endsWith("<Alice> hi\n") && !s.contains("<Alice> pw"));
        assertFalse(play("join Alice op", "quit Alice", "wait 31").contains("kicked"));
    }

    @Test
    void changeNeedsPermissionAndOneArgument() throws Exception {
        start("join Alice op", "chat Alice pw", "chat Alice pw");
        String s = play("chat Alice /adminlogin change", "chat Alice /adminlogin change new", "join Bob", "chat Bob /adminlogin change x");
        assertTrue(s.contains("Usage") && s.contains("set to: new") && s.contains("need the permission"));
        assertTrue(start("join Alice op", "chat Alice new").contains("Successful"));
    }

    @Test
    void playersWithoutPermissionAreLeftAlone() throws Exception {
        // A non-op player's chat and movement go through untouched, and the timer never kicks
        // them.
        assertEquals("<Bob> hi\nmove Bob: allowed\n", start("join Bob", "chat Bob hi", "move Bob", "wait 31"));
    }
}
