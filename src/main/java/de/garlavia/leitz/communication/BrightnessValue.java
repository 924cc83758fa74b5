package de.garlavia.leitz.communication;

/**
 * Call compute before reading the getters; until then all three values are 0.
 */
public class BrightnessValue {

	private int targetLux;
	private int tcold;
	private int twarm;
	private LampConfiguration config;
	private int age;

	public BrightnessValue(LampConfiguration config, int age) {
		this.config = config;
		this.age = age;
	}

	public int getTwarm() {
		return twarm;
	}

	public int getTcold() {
		return tcold;
	}

	public int getTargetLux() {
		return targetLux;
	}

	public BrightnessValue compute() {

		int ageIndex;
		float scale;

		// Ages below 30 use group 0 and scale 1.0, ages 30 to 49 use group 1 and scale 1.5, and
		// ages above 49 use group 2 and scale 2.0. For example, with warm 50 and age 40, the
		// result is 75.
		if (age < 30) {
			ageIndex = 0;
			scale = 1.0f;
		} else if (age > 49) {
			ageIndex = 2;
			scale = 2.0f;
		} else {
			ageIndex = 1;
			scale = 1.5f;
		}

		if (config != null) {
			// warm and cold values are scaled by the age group,
			// the lux value is picked per age group
			twarm = (int) (config.getWarm() * scale);
			tcold = (int) (config.getCold() * scale);
			// The lux array must hold at least three entries, or older age groups throw.
			targetLux = config.getLuxValues()[ageIndex];

		}

		return this;
	}
}
