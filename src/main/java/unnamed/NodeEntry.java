package unnamed;
public final class NodeEntry {}
