// Stand-in for Google Play services' location LocationListener, under the name the app uses in
// app.property (Play services is not served here). Updates come from Android's LocationManager, so
// it is Android's listener, whose other callbacks have defaults.
package app.property;

public interface LocationListener extends android.location.LocationListener {
}
