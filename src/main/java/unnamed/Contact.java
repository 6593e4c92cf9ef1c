package unnamed;
public abstract class Contact {}
