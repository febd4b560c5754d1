/*
 * Keeps the latest device position from Google Play services' fused location provider. The
 * constructor builds a high-accuracy LocationRequest and checks the device location settings. Only
 * when those pass and location permission is granted does it read the last known location and then
 * subscribe to periodic updates. If the settings check fails with a resolvable error, it asks the
 * CordovaApp instance to show the system dialog. Each accepted fix overwrites the position fields
 * that callers read through the getters, and removeAtualizacao stops the subscription and clears
 * the fix.
 */
package br.com.melralin.repvpcs.utils;

import android.Manifest;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import br.com.melralin.repvpcs.CordovaApp;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ServicoGPS {
    /**
     * Latitude and longitude stay 0.0 until the first accepted fix and after removeAtualizacao, so
     * 0.0 stands for "no position".
     */
    private double Latitude ;
    private double Longitude ;
    /**
     * Fix time from Location.getTime, in milliseconds since the epoch; 0 before any fix and after
     * clearing.
     */
    private long HorarioGPS ;
    /**
     * Moment the fix was stored on this device; removeAtualizacao does not reset it.
     */
    private Date HorarioSincronizado;
    /**
     * Provider name from the accepted Location; null before any fix, "" after removeAtualizacao.
     */
    private String Fonte;
    /**
     * Request code that tags the settings-dialog result started in the failure listener.
     */
    private static final int REQUEST_CHECK_SETTINGS = 1;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Periodic-update callback; created only after the settings and permission checks pass, so
     * otherwise it stays null and removeAtualizacao has nothing to remove.
     */
    private LocationCallback FusedLocationUpdate;
    /**
     * Self-reference set in the constructor and returned by get_instancia.
     */
    public ServicoGPS _instanciaGPS;

    /**
     * Setup is asynchronous: the constructor returns before the settings check completes, so
     * getters read 0.0 until a fix arrives. _TempoAtualizacao, in milliseconds, is used as both
     * the normal and the fastest update interval.
     */
    public ServicoGPS(Context contexto,long _TempoAtualizacao){
        iniciarGPS(contexto,_TempoAtualizacao);
        _instanciaGPS = this;
        Log.d("GPS","GPS NOVO ServicoGPS");

    }

    /**
     * Any exception while building the request is logged to GPSfusedLocation.txt and leaves this
     * object without updates.
     */
    private void iniciarGPS(final Context contexto,long _TempoAtualizacao){
        try {
            Log.d("GPS","GPS NOVO iniciarGPS");
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setInterval(_TempoAtualizacao);
            locationRequest.setFastestInterval(_TempoAtualizacao);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(locationRequest);

            verificaConfigRequisicao(contexto,builder,locationRequest);

        }catch (Exception e){
            CordovaApp.gravaLogTxtStatic("GPSfusedLocation.txt", "falha ao iniciarGPS "+e.getMessage(), true);
        }
    }

    /**
     * The settings check covers the request inside builder, while the later subscription uses
     * locationRequest; callers pass the same request for both.
     */
    private void verificaConfigRequisicao(final Context contexto,LocationSettingsRequest.Builder builder,LocationRequest locationRequest){
        try {
            Log.d("GPS","GPS NOVO verificaConfigRequisicao");

            SettingsClient client = LocationServices.getSettingsClient(contexto);
            Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());


            task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                    fusedLocationClient = LocationServices.getFusedLocationProviderClient(contexto);
                    // Without fine or coarse location permission nothing happens: no last
                    // location, no updates and no log entry, and permission is not requested here.
                    if (ActivityCompat.checkSelfPermission(contexto, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(contexto, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    }else {
                        fusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                Log.d("GPS","GPS NOVO getLastLocation");

                                if (location != null) {

                                    // Fixes with an accuracy radius of 200 m or more are dropped
                                    // and the previous values stay. For example, a 350 m network
                                    // fix is ignored, while a 15 m GPS fix is stored.
                                    if (location.getAccuracy() < 200.0f) {
                                        setLatitude(location.getLatitude());
                                        setLongitude(location.getLongitude());
                                        setHorarioGPS(location.getTime());
                                        // Calendar.getTime returns the current instant; the GMT-3
                                        // zone does not change the Date value.
                                        setHorarioSincronizado(Calendar.getInstance(TimeZone.getTimeZone("GMT-3")).getTime());
                                        setFonte(location.getProvider());

                                    }

                                }else{

                                    Log.v("teste", "fused getLastLocation null");
                                }
                                // Permission is checked again because this listener runs later,
                                // and requestLocationUpdates requires it at call time.
                                if (ActivityCompat.checkSelfPermission( contexto, Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission( contexto, Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED ) {
                                    return;
                                }
                                // Updates start only after the last-location lookup succeeds; if
                                // the lookup fails, only the failure log runs and no subscription
                                // is made. FusedLocationUpdate is read here, so it must already be
                                // assigned when this listener fires.
                                fusedLocationClient.requestLocationUpdates(locationRequest, FusedLocationUpdate, null);
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                CordovaApp.gravaLogTxtStatic("GPSfusedLocation.txt", "Falha ao obter LastLocation "+e.getMessage(), true);
                                e.printStackTrace();

                            }
                        });
                        // Assigned right after the last-location listener is registered, within
                        // the same settings callback, so it is available for
                        // requestLocationUpdates in that listener.
                        FusedLocationUpdate = new LocationCallback() {
                            @Override
                            public void onLocationResult(LocationResult locationResult) {
                                Log.d("GPS","GPS NOVO FusedLocationUpdate");

                                if (locationResult == null) {
                                    return;
                                }
                                // A batch can hold several locations; each one that passes
                                // overwrites the fields, so the last acceptable one in the batch
                                // wins.
                                for (Location location : locationResult.getLocations()) {

                                    if (location.getAccuracy() < 200.0f) {

                                        setLatitude(location.getLatitude());
                                        setLongitude(location.getLongitude());
                                        setHorarioGPS(location.getTime());
                                        setHorarioSincronizado(Calendar.getInstance(TimeZone.getTimeZone("GMT-3")).getTime());
                                        setFonte(location.getProvider());

                                    }
                                }
                            }
                        };

                    }}});
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {

                    // Only resolvable errors prompt the user; other failures are dropped without
                    // logging. The dialog is started on CordovaApp.recuperaInstancia(), and this
                    // object does not repeat the settings check afterwards.
                    if (e instanceof ResolvableApiException) {
                        try {
                            ResolvableApiException resolvable = (ResolvableApiException) e;

                            resolvable.startResolutionForResult(CordovaApp.recuperaInstancia(),
                                    REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException sendEx) {
                            CordovaApp.gravaLogTxtStatic("GPSfusedLocation.txt", "falha check verificaConfigRequisicao "+sendEx.getMessage(), true);
                        }
                    }
                }
            });

        }catch (Exception e){
            CordovaApp.gravaLogTxtStatic("GPSfusedLocation.txt", "falha verificaConfigRequisicao "+e.getMessage(), true);
        }
    }

    /**
     * Works even when setup never finished, since both the client and the callback are
     * null-checked first. HorarioSincronizado is left unchanged.
     */
    public void removeAtualizacao() {
        Log.d("GPS","GPS NOVO removeAtualizacao");
        try {
            if ((fusedLocationClient != null)) {
                if (FusedLocationUpdate != null) {
                    fusedLocationClient.removeLocationUpdates(FusedLocationUpdate);

                }
            }
            setLatitude(0);
            setLongitude(0);
            setHorarioGPS(0);
            setFonte("");

        }catch (Exception e) {
            CordovaApp.gravaLogTxtStatic("GPSfusedLocation.txt", "removeAtualizacao "+e.getMessage(), true);
        }
    }

    /**
     * Returns the stored latitude, where 0.0 means no accepted fix; getLongitude follows the same
     * rule.
     */
    public double getLatitude() {
        if (Latitude != 0.0) {
            return(Latitude);
        }else {
            return (0.0);
        }
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public double getLongitude() {
        if (Longitude != 0.0) {
            return (Longitude);
        }else {
            return (0.0);
        }
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    public long getHorarioGPS() {
        return HorarioGPS;
    }

    public void setHorarioGPS(long horarioGPS) {
        HorarioGPS = horarioGPS;
    }

    /**
     * Returns the reference set in the constructor, which is this same object.
     */
    public ServicoGPS get_instancia() {
        return _instanciaGPS;
    }

    public Date getHorarioSincronizado() {
        return HorarioSincronizado;
    }

    public void setHorarioSincronizado(Date horarioSincronizado) {
        HorarioSincronizado = horarioSincronizado;
    }

    public String getFonte() {
        return Fonte;
    }
    public void setFonte(String fonte) {
        Fonte = fonte;
    }
}
