/*
 * Callbacks by which a route list reports menu, selection and choice by position.
 */
package app.routes;

public interface RouteActionListener {

    void onRouteMenuRequested(int position);
    void onRouteSelected(int position);
    void onRouteChosen(int position);

}
