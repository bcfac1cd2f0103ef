package androidx.datastore.preferences.protobuf;

/**
 * A stand-in for a class of the datastore library's protobuf runtime; type 10 only constructs it.
 */
public final class h_2 {
    public h_2(int value) {
    }
}
