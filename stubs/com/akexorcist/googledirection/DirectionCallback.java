// Stand-in for the GoogleDirection library, which no registry here serves: the directions model
// and the polyline decoding, with only the members this app calls.
package com.akexorcist.googledirection;

import com.akexorcist.googledirection.model.Direction;

public interface DirectionCallback {
    void onDirectionSuccess(Direction direction, String rawBody);

    void onDirectionFailure(Throwable t);
}
