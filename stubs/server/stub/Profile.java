package stub;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: the Profile requests, answered from state seeded from seed.xml's <profile> section.
 * GetProfile answers the resident's fields and vehicles, SetProfile stores the edited ones (the e-mail is
 * also the sign-in name), SearchProperties lists the properties whose name holds the text (before sign-in).
 */
public class Profile {

	/** The fields that SetProfile changes, as the app sends them. */
	private static final String[] EDITABLE = {"Email", "Phone1", "Phone2", "Phone3", "SMSPhone", "OptOutOfSMS",
			"PreferredMoC", "WallDisplayName", "PMEmailDigest", "AllowPMsFromWall", "SubscribeVoice", "SubscribeEmail",
			"UpdateConciergeEmail", "UBStatementType"};
	private static final String[] VEHICLE = {"Make", "Model", "Year", "Color", "Plate", "PlateState"};
	private static final int VEHICLES = 4;

	private final Session mSession;
	private final Map<String, String> mResident = new LinkedHashMap<>();
	private final List<Map<String, String>> mVehicles = new ArrayList<>();
	private final List<Map<String, String>> mProperties = new ArrayList<>();

	public Profile(Element seed, Session session) {
		mSession = session;
		final Element profile = Seed.child(seed, "profile");
		final Element resident = Seed.child(profile, "resident");
		mResident.putAll(Seed.attributes(resident));
		for (Element vehicle : Seed.children(resident, "vehicle")) {
			mVehicles.add(Seed.attributes(vehicle));
		}
		for (Element property : Seed.children(profile, "property")) {
			mProperties.add(Seed.attributes(property));
		}
	}

	public void register(Map<String, StubServer.Handler> handlers) {
		handlers.put("GetProfile", this::getProfile);
		handlers.put("SetProfile", this::setProfile);
		handlers.put("SearchProperties", new StubServer.Handler() {
			@Override
			public void handle(Request request, Xml reply) {
				searchProperties(request, reply);
			}

			@Override
			public boolean needsSignIn() {
				return false;
			}
		});
	}

	// ---------------------------------------------------------------------------------------------
	// Profile
	// ---------------------------------------------------------------------------------------------

	private void getProfile(Request request, Xml reply) {
		reply.open("Profile");
		for (Map.Entry<String, String> field : mResident.entrySet()) {
			reply.leaf(field.getKey(), field.getKey().equals("CustomNarrative") ? Xml.encode(field.getValue()) : field.getValue());
		}
		for (Map<String, String> vehicle : mVehicles) {
			reply.open("Vehicle");
			for (String name : VEHICLE) {
				reply.leaf(name, vehicle.get(name));
			}
			reply.close();
		}
		reply.close();
	}

	private void setProfile(Request request, Xml reply) {
		final String sms = request.get("SMSPhone").replaceAll("[^\\d]", "");
		if (sms.length() > 0 && sms.length() != 10) {
			reply.leaf("ErrorMessage", "The SMS phone number must have 10 digits.");
			return;
		}
		if (!request.get("UBStatementType").equals(mResident.get("UBStatementType"))) {
			mResident.put("HasChangedUBStatementType", "1");
		}
		for (String name : EDITABLE) {
			mResident.put(name, name.startsWith("Phone") ? request.get(name).replaceAll("[^\\d]", "") : request.get(name));
		}
		mResident.put("SMSPhone", sms);
		mSession.setUsername(request.get("Email"));
		mVehicles.clear();
		for (int n = 1; n <= VEHICLES; n++) {
			final Map<String, String> vehicle = new LinkedHashMap<>();
			for (String name : VEHICLE) {
				vehicle.put(name, request.get("Vehicle" + n + name));
			}
			mVehicles.add(vehicle);
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Registration
	// ---------------------------------------------------------------------------------------------

	private void searchProperties(Request request, Xml reply) {
		final String name = request.get("Name").trim().toLowerCase();
		final String id = request.get("PropertyId");
		reply.open("Properties");
		for (Map<String, String> property : mProperties) {
			if (property.get("Name").toLowerCase().contains(name) && (request.getInt("PropertyId") <= 0 || id.equals(property.get("Id")))) {
				reply.open("Property");
				for (Map.Entry<String, String> field : property.entrySet()) {
					reply.leaf(field.getKey(), field.getValue());
				}
				reply.close();
			}
		}
		reply.close();
	}
}
