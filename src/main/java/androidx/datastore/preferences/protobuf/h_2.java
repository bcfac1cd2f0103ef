package androidx.datastore.preferences.protobuf;

public final class h_2 {
    public h_2(int value) {
    }
}
