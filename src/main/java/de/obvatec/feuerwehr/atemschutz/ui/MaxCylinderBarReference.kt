package de.obvatec.feuerwehr.atemschutz.ui

/** Funktionsreferenz auf [AtemschutzViewModel.setMaxCylinderBar]. */
private class MaxCylinderBarReference(
    private val vm: AtemschutzViewModel,
) : (Int) -> Unit {
    /**
     * Passes the value through unchanged. This reference does no range check.
     */
    override fun invoke(bar: Int): Unit = vm.setMaxCylinderBar(bar)
}
