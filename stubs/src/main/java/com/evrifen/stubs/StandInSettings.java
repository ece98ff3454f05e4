/*
 * STAND-IN: part of both stand-ins of this project, the chain node stand-in and the REST gateway
 * stand-in; this class holds what reading their settings has in common.
 */
package com.evrifen.stubs;

import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.exception.MychainSdkException;

import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;

/**
 * Settings of a stand-in: a properties file plus name=value overrides. Relative file paths are read
 * from the settings file's folder; host and port say where to listen (loopback only, port 0 picks a
 * free one).
 *
 * @param <S> the stand-in's own settings class, returned by {@link #set(String, String)} for chaining
 */
public abstract class StandInSettings<S extends StandInSettings<S>> {

    protected final Properties properties = new Properties();

    private final String standIn;

    private final Path file;

    /**
     * @param standIn the stand-in's name in messages ("node", "gateway")
     * @param file    its properties file, read by {@link #loadFile()}
     */
    protected StandInSettings(String standIn, Path file) {
        this.standIn = standIn;
        this.file = file.toAbsolutePath();
    }

    /**
     * Reads a stand-in's command line: its settings file, then name=value overrides of its settings.
     *
     * @param args        the command line: a settings file and name=value arguments, in any order
     * @param defaultFile the settings file when args names none
     * @param load        reads a settings file
     * @param <S>         the stand-in's settings class
     * @return the settings with the overrides set
     */
    public static <S extends StandInSettings<S>> S fromArgs(String[] args, String defaultFile, Function<Path, S> load) {
        String file = defaultFile;
        Map<String, String> overrides = new LinkedHashMap<String, String>();
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (eq > 0) {
                overrides.put(arg.substring(0, eq), arg.substring(eq + 1));
            } else {
                file = arg;
            }
        }
        S settings = load.apply(Paths.get(file));
        for (Map.Entry<String, String> override : overrides.entrySet()) {
            settings.set(override.getKey(), override.getValue());
        }
        return settings;
    }

    /**
     * Reads the settings file.
     *
     * @return this
     */
    protected S loadFile() {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException e) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER,
                    "can not read the " + standIn + " settings " + file + ": " + e.getMessage(), e);
        }
        return self();
    }

    /**
     * Sets or overrides one setting.
     *
     * @param name  the setting
     * @param value its value
     * @return this
     */
    public S set(String name, String value) {
        properties.setProperty(name, value);
        return self();
    }

    @SuppressWarnings("unchecked")
    private S self() {
        return (S) this;
    }

    public String get(String name, String fallback) {
        String value = properties.getProperty(name);
        return value == null ? fallback : value.trim();
    }

    /**
     * @param name a setting that must be there
     * @return its value
     * @throws MychainSdkException SDK_INVALID_PARAMETER when it is not set
     */
    public String require(String name) {
        String value = get(name, "");
        if (value.isEmpty()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, standIn + " setting " + name + " is not set");
        }
        return value;
    }

    /**
     * @return the address to listen on
     * @throws MychainSdkException SDK_INVALID_PARAMETER when host is not a loopback address
     */
    public InetAddress getHost() {
        return loopback(get("host", "127.0.0.1"));
    }

    public int getPort() {
        return Integer.parseInt(get("port", "0"));
    }

    /**
     * @param name a setting naming a file
     * @return the file, resolved against the settings file's folder
     */
    public Path path(String name) {
        return resolve(require(name));
    }

    /**
     * @param name a setting naming a file
     * @return the file's content
     */
    public byte[] read(String name) {
        return read(name, path(name));
    }

    /**
     * @param file a file name, relative to the settings file's folder or absolute
     * @return the file
     */
    protected Path resolve(String file) {
        Path path = Paths.get(file);
        return path.isAbsolute() ? path : this.file.getParent().resolve(path).normalize();
    }

    /**
     * @param name the setting naming the file, for the message
     * @param path the file
     * @return its content
     */
    protected byte[] read(String name, Path path) {
        try {
            return Files.readAllBytes(path);
        } catch (IOException e) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER,
                    "can not read " + name + " file " + path + ": " + e.getMessage(), e);
        }
    }

    /**
     * @param host a host name or address
     * @return its address
     * @throws MychainSdkException SDK_INVALID_PARAMETER when it is unknown or not a loopback address
     */
    protected InetAddress loopback(String host) {
        InetAddress address;
        try {
            address = InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "unknown host " + host, e);
        }
        if (!address.isLoopbackAddress()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER,
                    "the " + standIn + " stand-in works on loopback only, not on " + host);
        }
        return address;
    }
}
