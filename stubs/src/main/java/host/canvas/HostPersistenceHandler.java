// Stand-in for the host's PersistenceHandler, registered through stubs/conf/CanvasHandler.xml: every
// instance hands out the same in-memory Persistence, whatever the canvas.
package host.canvas;

import com.adventnet.persistence.InMemoryPersistence;
import com.adventnet.persistence.Persistence;
import com.zoho.canvas.handler.PersistenceHandler;

public class HostPersistenceHandler extends PersistenceHandler {

	private static final Persistence PERSISTENCE = new InMemoryPersistence();

	public Persistence getPersistenceHandle() {
		return PERSISTENCE;
	}

	public Persistence getPersistenceHandle(Long canvasId) {
		return PERSISTENCE;
	}
}
