package unnamed;

public final class PropertyReader {
}
