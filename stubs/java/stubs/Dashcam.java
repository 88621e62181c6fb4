/*
 * STAND-IN FOR THE DASHCAM. This is not the real device and holds none of its code: it is a small
 * fake dashcam server for tests, so the app's own networking code can run against 127.0.0.1.
 * It speaks the wire protocol the app expects (as the app's MainProtocol frames it), keeps a
 * settings config, and serves recordings from a folder on disk.
 */
package stubs;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Stand-in dashcam. Three ports on 127.0.0.1: commands (framed, both ways), file (one raw file
 * per 0x2008 request, then EOF) and audio (the matching PCM, then EOF).
 * Recording folder layout: NORMAL/, EVENT/, PARK/ hold {@code yyyyMMdd_HHmmss_<L>A.h264} (+ .pcm),
 * optionally {@code yyyyMMdd_HHmmss_<L>B.h264} (+ .pcm) for the rear camera; PHOTO/ holds
 * {@code yyyyMMdd_HHmmss_J<A|B>.jpg}. L is I, E or P (the list always shows the folder's letter);
 * names must start with '2'. A missing .pcm is served as silence of the clip's length.
 */
public final class Dashcam implements Closeable {
    public static final String[] FOLDERS = {"NORMAL", "EVENT", "PARK", "PHOTO"};
    /** Setting command -> offset of the config field it sets (the 256-byte CNSConfig layout). */
    private static final Map<Integer, Integer> SETTINGS = Map.ofEntries(
            Map.entry(0xA001, 0), Map.entry(0x9FA0, 8), Map.entry(0x9FA2, 12), Map.entry(0xA00D, 16),
            Map.entry(0x9FA4, 20), Map.entry(0xA007, 24), Map.entry(0x9FA6, 28), Map.entry(0xA009, 32),
            Map.entry(0x9FA8, 36), Map.entry(0x9FAE, 40), Map.entry(0x9FB4, 44), Map.entry(0x9FAA, 48),
            Map.entry(0xA019, 52), Map.entry(0x9FAC, 56), Map.entry(0x9FB2, 60), Map.entry(0x9FB0, 64),
            Map.entry(0x9FBC, 148));
    /** Defaults of the int fields at offsets 0..64 (the values of CNSConfig's constructor). */
    private static final int[] DEFAULTS = {0, 1, 5, 2, 1, 5, 0, 0, 3, 2, 2, 0, 1, 5, 0, 2, 0};
    private static final Pattern VIDEO = Pattern.compile("(2\\d{7}_\\d{6})_([A-Z])A\\.h264");
    private static final Pattern PHOTO = Pattern.compile("2\\d{7}_\\d{6}_J[AB]\\.jpg");

    private record Rec(String name, Path front, Path rear) {}

    private final Path root;
    private final ServerSocket cmdServer, fileServer, audioServer;
    private final byte[] config = new byte[256];
    private final Map<Integer, Integer> results = new HashMap<>();
    private final Map<Integer, List<byte[]>> received = new HashMap<>();
    private final Map<Integer, Integer> taken = new HashMap<>();
    private final AtomicReference<byte[]> pendingFile = new AtomicReference<>();
    private final AtomicReference<byte[]> pendingAudio = new AtomicReference<>();
    private final Object writeLock = new Object();
    private volatile Socket client;
    private volatile boolean closed;
    private volatile int camera;           // 0 front, 1 rear (toggled by 0xA036)
    private volatile String time;          // last time set by 0xA011, "yyyy-MM-dd HH:mm:ss"

    /** Starts listening at once; a port of 0 picks a free one (see the getters). */
    public Dashcam(Path recordings, int cmdPort, int filePort, int audioPort) throws IOException {
        root = recordings;
        resetConfig();
        cmdServer = listen(cmdPort);
        fileServer = listen(filePort);
        audioServer = listen(audioPort);
        daemon("dashcam-cmd-accept", this::acceptCommands);
        daemon("dashcam-file-accept", () -> acceptData(fileServer, pendingFile));
        daemon("dashcam-audio-accept", () -> acceptData(audioServer, pendingAudio));
    }

    /** Same, on three free ports. */
    public Dashcam(Path recordings) throws IOException { this(recordings, 0, 0, 0); }

    public int getCommandPort() { return cmdServer.getLocalPort(); }
    public int getFilePort() { return fileServer.getLocalPort(); }
    public int getAudioPort() { return audioServer.getLocalPort(); }
    public Path folder(int category) { return root.resolve(FOLDERS[category]); }
    public int camera() { return camera; }
    public String time() { return time; }

    /** The next reply to request {@code cmd} carries {@code result}; unless it is 0 the change is not applied. */
    public synchronized void setResult(int cmd, int result) { results.put(cmd, result); }

    /** Body of the latest frame with {@code cmd} that no earlier await returned; waits up to timeoutMs, else null. */
    public synchronized byte[] await(int cmd, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        for (long left = timeoutMs; count(cmd) <= taken.getOrDefault(cmd, 0); left = end - System.currentTimeMillis()) {
            if (left <= 0) return null;
            wait(left);
        }
        List<byte[]> got = received.get(cmd);
        taken.put(cmd, got.size());
        return got.get(got.size() - 1).clone();
    }

    /** How many frames with {@code cmd} arrived so far. */
    public synchronized int count(int cmd) { return received.getOrDefault(cmd, List.of()).size(); }

    /** The s32 LE config value at {@code offset} (e.g. 16 = nMute, 12 = nVoiceVolume). */
    public int config(int offset) { synchronized (config) { return le(config).getInt(offset); } }

    /** The NUL-padded ASCII config text at {@code offset} (68 product name, 100 firmware, 124 Wi-Fi password). */
    public String configText(int offset, int size) { synchronized (config) { return text(config, offset, size); } }

    public void setConfig(int offset, int value) { synchronized (config) { le(config).putInt(offset, value); } }

    public void setConfigText(int offset, int size, String value) {
        synchronized (config) {
            Arrays.fill(config, offset, offset + size, (byte) 0);
            byte[] b = value.getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(b, 0, config, offset, Math.min(b.length, size));
        }
    }

    /** Sends an unsolicited frame to the current client (e.g. 0x9FB6 heartbeat, 0x9FB8 stop). */
    public void push(int cmd, byte[] body) throws IOException { reply(client, cmd, body); }

    /** Same, written in two parts 200 ms apart, the first {@code at} bytes of the frame then the rest, as TCP may deliver it. */
    public void push(int cmd, byte[] body, int at) throws IOException { reply(client, cmd, body, at); }

    @Override
    public void close() {
        closed = true;
        for (Closeable c : new Closeable[] {cmdServer, fileServer, audioServer, client}) {
            try { if (c != null) c.close(); } catch (IOException ignored) { }
        }
    }

    // ---- command socket ----

    private void acceptCommands() {
        while (!closed) {
            try {
                Socket s = cmdServer.accept();
                Socket old = client;
                client = s;
                if (old != null) old.close();
                daemon("dashcam-cmd", () -> readFrames(s));
            } catch (IOException e) {
                if (!closed) log("accept failed: " + e);
            }
        }
    }

    /** Reads {@code 02 | cmd BE16 | len LE32 | body | 03 | xor} frames, resynchronising on bad lengths. */
    private void readFrames(Socket s) {
        try (s; PushbackInputStream in = new PushbackInputStream(new BufferedInputStream(s.getInputStream()), 4096)) {
            for (int b; (b = in.read()) >= 0; ) {
                if (b != 0x02) { log(String.format("skipped stray byte %02X", b)); continue; }
                byte[] h = new byte[7];
                h[0] = 2;
                readFully(in, h, 1, 6);
                int cmd = (h[1] & 255) << 8 | h[2] & 255, len = le(h).getInt(3), x = xor(h, 0, 7);
                if (len < 0 || len > 1015) { log("bad length " + len); in.unread(h, 1, 6); continue; }
                byte[] t = new byte[len + 2];
                if (cmd == 0x2002 && len > 0) {          // PreViewOff: says len 4, sends no body
                    readFully(in, t, 0, 2);
                    if (trailerOk(t, 0, x)) { handle(s, cmd, new byte[0]); continue; }
                    in.unread(t, 0, 2);
                }
                readFully(in, t, 0, len + 2);
                int n = len;
                if (t[len] != 3) {                       // the length lies: find the real trailer
                    for (n = 0; n < len && !trailerOk(t, n, x); n++) { }
                    if (n < len) in.unread(t, n + 2, len - n);
                    log(String.format("frame %04X: length %d, body %d", cmd, len, n));
                } else if (!trailerOk(t, len, x)) {
                    log(String.format("frame %04X: check byte mismatch", cmd));
                }
                handle(s, cmd, Arrays.copyOf(t, n));
            }
        } catch (IOException e) {
            if (!closed && s == client) log("command socket: " + e);
        }
    }

    private void handle(Socket s, int cmd, byte[] body) throws IOException {
        synchronized (this) {
            received.computeIfAbsent(cmd, k -> new ArrayList<>()).add(body);
            notifyAll();
        }
        int idx = body.length >= 4 ? le(body).getInt(0) : 0;
        Integer setting = SETTINGS.get(cmd);
        if (setting != null) {
            int r = result(cmd);
            if (r == 0) setConfig(setting, idx);
            reply(s, cmd + 1, s32(r));
            return;
        }
        switch (cmd) {
            case 0xA03E -> { if (idx == 1) reply(s, 0xA03F, s32(result(cmd))); }
            case 0xA034 -> { synchronized (config) { le(config).putInt(252, sum(config, 252)); reply(s, 0xA035, config.clone()); } }
            case 0x2001 -> reply(s, 0x2001, s32(result(cmd)));
            case 0xA036 -> { int r = result(cmd); if (r == 0) camera ^= 1; reply(s, 0xA037, s32(r)); }
            case 0x9FC8 -> reply(s, 0x9FC9, s32(result(cmd)));
            case 0xA031 -> {
                int r = result(cmd);
                if (r == 0 && body.length >= 192) setConfigText(124, 16, text(body, 128, 64));
                reply(s, 0xA031, s32(r));
            }
            case 0xA011 -> {
                int r = result(cmd);
                if (r == 0 && body.length >= 24) {
                    ByteBuffer b = le(body);   // CNSTime: sec, min, hour, mday, mon, year, ...
                    time = String.format("%04d-%02d-%02d %02d:%02d:%02d",
                            b.getInt(20), b.getInt(16), b.getInt(12), b.getInt(8), b.getInt(4), b.getInt(0));
                }
                reply(s, 0xA012, s32(r));
            }
            case 0xA01F -> { int r = result(cmd); if (r == 0) emptyCard(); reply(s, 0xA020, s32(r)); }
            case 0xA054 -> { int r = result(cmd); if (r == 0) resetConfig(); reply(s, 0xA055, s32(r)); }
            case 0xA025 -> sendList(s, idx);
            case 0x2008 -> startTransfer(s, body);
            case 0xA03A, 0x01FF, 0x2002, 0x9FB7, 0x9FB9 -> { }   // no reply expected
            default -> log(String.format("unknown command %04X (%d bytes), not answered", cmd, body.length));
        }
    }

    private synchronized int result(int cmd) {
        Integer r = results.remove(cmd);
        return r == null ? 0 : r;
    }

    /** One write per frame: {@code 01 | cmd BE16 | len LE32 | body | 03 | xor}. */
    private void reply(Socket s, int cmd, byte[] body) throws IOException { reply(s, cmd, body, 0); }

    private void reply(Socket s, int cmd, byte[] body, int at) throws IOException {
        if (s == null || body.length == 0) throw new IOException("no client, or empty body");
        byte[] f = new byte[body.length + 9];
        f[0] = 1;
        f[1] = (byte) (cmd >> 8);
        f[2] = (byte) cmd;
        le(f).putInt(3, body.length);
        System.arraycopy(body, 0, f, 7, body.length);
        f[body.length + 7] = 3;
        f[body.length + 8] = (byte) xor(f, 0, body.length + 8);
        synchronized (writeLock) {
            OutputStream out = s.getOutputStream();
            if (at > 0) {
                out.write(f, 0, at);
                out.flush();
                try { Thread.sleep(200); } catch (InterruptedException e) { throw new IOException(e); }
            }
            out.write(f, at, f.length - at);
            out.flush();
        }
    }

    // ---- recordings ----

    /** The recordings of a category in name order, as listed to the phone (empty for an unknown category). */
    private List<Rec> list(int cat) throws IOException {
        List<Rec> out = new ArrayList<>();
        if (cat < 0 || cat > 3 || !Files.isDirectory(folder(cat))) return out;
        try (Stream<Path> files = Files.list(folder(cat))) {
            for (Path p : (Iterable<Path>) files::iterator) {
                String f = p.getFileName().toString();
                Matcher m = (cat == 3 ? PHOTO : VIDEO).matcher(f);
                if (!m.matches()) continue;
                if (cat == 3) { out.add(new Rec(f, p, null)); continue; }
                Path rear = p.resolveSibling(m.group(1) + "_" + m.group(2) + "B.h264");
                out.add(new Rec(m.group(1) + "_" + "IEP".charAt(cat) + "A.mp4", p, Files.exists(rear) ? rear : null));
            }
        }
        out.sort(Comparator.comparing(Rec::name).thenComparing(Rec::front));
        return out;
    }

    /** 0xA026 packets: u32 packet count, u32 packet index, then up to 31 entries of 32 bytes. */
    private void sendList(Socket s, int cat) throws IOException {
        List<Rec> recs = list(cat);
        int packets = Math.max(1, (recs.size() + 30) / 31);
        for (int p = 0; p < packets; p++) {
            int n = Math.min(31, recs.size() - 31 * p);
            ByteBuffer b = le(new byte[8 + 32 * n]).putInt(packets).putInt(p);
            for (int i = 0; i < n; i++) {
                Rec r = recs.get(31 * p + i);
                byte[] e = Arrays.copyOf(r.name().getBytes(StandardCharsets.US_ASCII), 32);
                e[31] = (byte) (r.rear() != null ? 1 : 0);
                b.put(e);
            }
            reply(s, 0xA026, b.array());
        }
    }

    /** 0x2008 {u32 category, u32 index, u8 channel}: reply 0x2009 {size, frames} and queue the file and its PCM. */
    private void startTransfer(Socket s, byte[] body) throws IOException {
        ByteBuffer b = le(Arrays.copyOf(body, 12));
        int cat = b.getInt(0), index = b.getInt(4), channel = body.length > 8 ? body[8] : 0;
        List<Rec> recs = list(cat);
        Rec r = index >= 0 && index < recs.size() ? recs.get(index) : null;
        Path media = r == null ? null : channel == 1 && cat != 3 ? r.rear() : r.front();
        byte[] data = media == null ? null : Files.readAllBytes(media), audio = new byte[0];
        int frames = data == null ? 0 : cat == 3 ? 1 : frames(data);
        if (data != null && cat != 3) {
            Path pcm = media.resolveSibling(media.getFileName().toString().replace(".h264", ".pcm"));
            audio = Files.exists(pcm) ? Files.readAllBytes(pcm)        // else silence of the same length
                    : new byte[frames * 16000 / (channel == 1 ? 25 : 30) & ~1];
        }
        if (data == null) log(String.format("0x2008: no file for category %d index %d channel %d", cat, index, channel));
        pendingFile.set(data);      // replaces any earlier transfer; null: close connections at once
        pendingAudio.set(data == null ? null : audio);
        reply(s, 0x2009, le(new byte[8]).putInt(data == null ? 0 : data.length).putInt(frames).array());
    }

    /** Counts H.264 pictures: slice NAL units (type 1 or 5) whose first_mb_in_slice is 0. */
    static int frames(byte[] d) {
        int n = 0;
        for (int i = 0; i + 4 < d.length; i++) {
            if (d[i] == 0 && d[i + 1] == 0 && d[i + 2] == 1) {
                int type = d[i + 3] & 31;
                if ((type == 1 || type == 5) && (d[i + 4] & 0x80) != 0) n++;
                i += 3;
            }
        }
        return n;
    }

    /** Serves each connection the pending bytes once, then closes it; with nothing pending it closes at once. */
    private void acceptData(ServerSocket server, AtomicReference<byte[]> pending) {
        while (!closed) {
            try {
                Socket s = server.accept();
                byte[] data = pending.getAndSet(null);
                daemon("dashcam-data", () -> {
                    try (s) {
                        if (data != null && data.length > 0) {
                            s.getOutputStream().write(data);
                            s.getOutputStream().flush();
                        }
                        s.shutdownOutput();
                    } catch (IOException e) {
                        log("data port " + server.getLocalPort() + ": " + e);
                    }
                });
            } catch (IOException e) {
                if (!closed) log("accept failed: " + e);
            }
        }
    }

    private void emptyCard() throws IOException {
        for (int c = 0; c < 4; c++) {
            if (!Files.isDirectory(folder(c))) continue;
            try (Stream<Path> files = Files.list(folder(c))) {
                for (Path p : (Iterable<Path>) files::iterator) if (Files.isRegularFile(p)) Files.delete(p);
            }
        }
    }

    private void resetConfig() {
        synchronized (config) {
            Arrays.fill(config, (byte) 0);
            for (int i = 0; i < DEFAULTS.length; i++) setConfig(4 * i, DEFAULTS[i]);
            setConfigText(68, 16, "E100-t8");        // "t8" in the product name: VER_CHECK 1
            setConfigText(84, 16, "STANDIN-0001");
            setConfigText(100, 20, "V1.00_FH");      // "FH" in the firmware: FHD_CHECK 1
            setConfigText(124, 16, "12345678");      // Wi-Fi password
            camera = 0;
        }
    }

    // ---- helpers ----

    private static ServerSocket listen(int port) throws IOException {
        ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        return s;
    }

    private static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private static void readFully(InputStream in, byte[] b, int off, int len) throws IOException {
        for (int n; len > 0; off += n, len -= n) {
            if ((n = in.read(b, off, len)) < 0) throw new IOException("EOF inside a frame");
        }
    }

    /** True if t[p] is EXT (0x03) and t[p+1] is the XOR of the header, t[0..p) and EXT. */
    private static boolean trailerOk(byte[] t, int p, int headerXor) {
        return t[p] == 3 && (t[p + 1] & 255) == (headerXor ^ xor(t, 0, p) ^ 3);
    }

    private static int xor(byte[] b, int from, int to) {
        int x = 0;
        for (int i = from; i < to; i++) x ^= b[i] & 255;
        return x;
    }

    private static int sum(byte[] b, int to) {
        int x = 0;
        for (int i = 0; i < to; i++) x += b[i] & 255;
        return x;
    }

    private static String text(byte[] b, int off, int size) {
        int end = off;
        while (end < off + size && b[end] != 0) end++;
        return new String(b, off, end - off, StandardCharsets.US_ASCII);
    }

    private static ByteBuffer le(byte[] b) { return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN); }

    private static byte[] s32(int v) { return le(new byte[4]).putInt(v).array(); }

    private static void log(String msg) { System.err.println("[dashcam stand-in] " + msg); }
}
