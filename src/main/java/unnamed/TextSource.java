package unnamed;
public final class TextSource extends Contact {}
