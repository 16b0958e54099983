// Own code in the Google Mobile Ads package, where its callers import it from.
package com.google.android.gms.ads

import com.garlano.coreprovider.ads.domain.PaidAdValue

fun AdValue.toDomain(): PaidAdValue = PaidAdValue(valueMicros, currencyCode)
