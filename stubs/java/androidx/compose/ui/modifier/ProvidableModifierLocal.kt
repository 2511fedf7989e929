// Stand-in for compose ui's ProvidableModifierLocal, which compose ui 1.0.0 (the version this app
// uses) does not have: only the type that ModifierLocalProvider names.
package androidx.compose.ui.modifier

/**
 * Takes no default factory and is no ModifierLocal, unlike compose ui's class.
 */
class ProvidableModifierLocal<T>
