package com.norneVio;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobads.AdView;
import com.baidu.mobads.BaiduManager;
import com.norneVio.BaiduUtils.AutoAdjustSizeTextView;
import com.norneVio.BaiduUtils.BaiduMobAPI;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host app's side of the ads: a local server on 127.0.0.1 whose /WxH.png is a PNG of that size
 * (anything else is 404), ads that point at it, and listeners that write down what they hear.
 */
public final class LocalAds {
    private static final Pattern SIZE = Pattern.compile("/(\\d+)x(\\d+)\\.png");
    private static final Object ANSWERS = new Object();
    private static HttpServer server;

    private LocalAds() {
    }

    public static synchronized String url(String path) {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", exchange -> {
                Matcher size = SIZE.matcher(exchange.getRequestURI().getPath());
                byte[] body = size.matches() ? png(Integer.parseInt(size.group(1)), Integer.parseInt(size.group(2))) : new byte[0];
                synchronized (ANSWERS) {
                    exchange.sendResponseHeaders(size.matches() ? 200 : 404, body.length > 0 ? body.length : -1);
                }
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Runs steps while the server holds its answers back, so that no download finishes before steps end. */
    public static <T> T heldBack(Supplier<T> steps) {
        synchronized (ANSWERS) {
            return steps.get();
        }
    }

    /** An ad whose icon is 64x64 and whose image is 300x150. */
    public static NativeResponse ad(String name) {
        return new NativeResponse(name + " title", name + " desc", url("/64x64.png"), url("/300x150.png"));
    }

    /** A listener of the given interface that adds each call to calls: its name, and for onADError its code and message. */
    public static <T> T recorder(Class<T> listener, List<String> calls) {
        return listener.cast(Proxy.newProxyInstance(listener.getClassLoader(), new Class<?>[]{listener}, (proxy, method, args) -> {
            calls.add(args.length == 3 ? method.getName() + " " + args[1] + " " + args[2] : method.getName());
            return null;
        }));
    }

    /** A shown NativeDialogView's card: the column that holds the title row, the description and the image. */
    public static ViewGroup card(Dialog dialog) {
        return (ViewGroup) find(dialog.getWindow().getDecorView(), AutoAdjustSizeTextView.class).getParent();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs the main looper until done holds, as downloads answer from their own threads. It collects
     * garbage each turn, so a result held only by a weak reference is lost here every run.
     */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            System.gc();
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The SDK state of a fresh process: BaiduMobAPI not yet initialised, the ad SDK given nothing. */
    public static void resetSdk() throws ReflectiveOperationException {
        Field instance = BaiduMobAPI.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        AdView.appSid = null;
        BaiduManager.inits.clear();
    }

    private static byte[] png(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0x1E88E5));
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }
}
