/*
 * On any result, including null, fades the host's results list out and its empty panel in.
 */
package app.property;

class ResultVisibilityListener implements ResultCallback {
    private final PropertySearchActivity2 host;

    ResultVisibilityListener(PropertySearchActivity2 upstream) {
        host = upstream;
    }

    @Override
    public void onResult(Result result) {
        UiUtils.crossFade(host.emptyPanel, host.resultsList, true);
    }
}
