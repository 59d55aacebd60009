// Stand-in for Google Play services' API token (sign-in is an outside service that is not
// rebuilt): names an API that a GoogleApiClient is built with, and the options type it takes.
package com.google.android.gms.common.api;

public final class Api<O> {
}
