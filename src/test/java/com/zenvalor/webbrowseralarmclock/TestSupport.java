package com.zenvalor.webbrowseralarmclock;

import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

/** What the tests share: a page server on 127.0.0.1, the melodies, a ready TextToSpeech. */
final class TestSupport {

    /** Serves one HTML page on 127.0.0.1, at {@link #url}. */
    static final class PageServer implements AutoCloseable {
        private final HttpServer server;
        final String url;

        PageServer(String html) throws IOException {
            byte[] body = html.getBytes(StandardCharsets.UTF_8);
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
            url = "http://127.0.0.1:" + server.getAddress().getPort() + "/page.html";
        }

        @Override
        public void close() {
            server.stop(0);
        }
    }

    /** Lets MediaPlayer.create open the raw melodies, each one second long. */
    static void melodies() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Ends a TextToSpeech's start-up as the engine would, with the default language available. */
    static void speechReady(TextToSpeech tts) {
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    private TestSupport() {
    }
}
