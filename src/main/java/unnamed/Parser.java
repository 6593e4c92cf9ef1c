package unnamed;

public final class Parser {
}
