/*
 * Reads the stored annual leave record from the repository; it may be null.
 */
package com.example.shiftalarm

private suspend fun loadAnnualLeave(repository: ShiftRepository): AnnualLeave? =
    repository.getAnnualLeave()
