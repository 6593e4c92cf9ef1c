package unnamed;

public final class DataWriter {
}
