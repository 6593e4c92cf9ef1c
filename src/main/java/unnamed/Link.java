package unnamed;
public final class Link extends Contact {}
