package io.fabric.sdk.android.a.d;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps a kit's events in files: a(event) adds a record, rolling the working file over first when
 * the record would take it past c() bytes; e() gives the next batch to send, a(List) deletes what
 * was sent, and g() keeps only the b() newest waiting files.
 */
public abstract class b<T> {
    protected final Context a;
    protected final a_2<T> b;
    protected final io.fabric.sdk.android.services.common.Clock c;
    protected final c d;
    private final int e;
    private final List<d> f = new CopyOnWriteArrayList<>();

    public b(Context context, a_2<T> transform, io.fabric.sdk.android.services.common.Clock clock, c storage, int maxFiles) {
        this.a = context;
        this.b = transform;
        this.c = clock;
        this.d = storage;
        this.e = maxFiles;
    }

    /** The name of the next rolled-over file. */
    protected abstract String a();

    /** How many waiting files are kept. */
    protected int b() {
        return e;
    }

    /** The working file's most bytes. */
    protected int c() {
        return 8000;
    }

    public void a(T event) throws IOException {
        byte[] record = b.a(event);
        if (d.a() > 0 && d.a() + record.length + 1 > c()) {
            d();
        }
        d.a(record);
    }

    /** Rolls the working file over; false when it was empty. */
    public boolean d() throws IOException {
        if (d.a() == 0) {
            return false;
        }
        String name = a();
        d.a(name);
        for (d listener : f) {
            listener.a(name);
        }
        return true;
    }

    public void a(d listener) {
        f.add(listener);
    }

    /** The next batch to send: the oldest waiting file. */
    public List<File> e() {
        List<File> waiting = d.b();
        return new java.util.ArrayList<>(waiting.subList(0, Math.min(1, waiting.size())));
    }

    public void a(List<File> sent) {
        d.a(sent);
    }

    public void f() {
        d.a(d.b());
    }

    public void g() {
        List<File> waiting = d.b();
        if (waiting.size() > b()) {
            d.a(waiting.subList(0, waiting.size() - b()));
        }
    }
}
