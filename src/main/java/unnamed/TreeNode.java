package unnamed;

public final class TreeNode {
}
