// Stand-in for the Smooch SDK's SmoochCallback (io.smooch:core), written for this project because no
// registry serves the SDK. Smooch calls it with a Response whose error is null on success.
package io.smooch.core;

public interface SmoochCallback {

    void run(Response response);

    class Response {

        private final String error;

        public Response(String error) {
            this.error = error;
        }

        public String getError() {
            return error;
        }
    }
}
