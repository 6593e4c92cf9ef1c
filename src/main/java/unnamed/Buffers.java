package unnamed;

public final class Buffers {
}
