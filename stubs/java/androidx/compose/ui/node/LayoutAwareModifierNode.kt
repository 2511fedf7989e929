// Stand-in for compose ui's LayoutAwareModifierNode, which compose ui 1.0.0 (the version this app
// uses) does not have: only the type that androidx.compose.ui.node's
// LayoutAwareModifierNodeDefaults.kt names.
package androidx.compose.ui.node

/**
 * Empty here, whereas compose ui's interface extends DelegatableNode and has onRemeasured and
 * onPlaced.
 */
interface LayoutAwareModifierNode
