import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends Sprite2D {
	public int particleLimit;
	public int particleLife;
	public int pushForce;
	public int pushAngle;

	public MenuScreen() {
		initialize();
	}

	public final void onEvent(int event) {
	}

	private void initialize() {
		sprites = new Vector<Sprite>();
		sprite = new Sprite();
		restart();
	}

	private void setDefaults() {
		particleLimit = 7;
		particleLife = 3;
	}

	public final int getLimit() {
		return particleLimit;
	}

	/**
	 * Clears the spawned particles and restarts the emitter at its fixed speed, acceleration and
	 * color. setDefaults must run before any update uses particleLife and particleLimit.
	 */
	public final void restart() {
		sprites.removeAllElements();
		int angle = direction;
		pushForce = 0;
		pushAngle = -120;
		setTiming(15, 25, 3, 1, 0, 1);
		setImpulse(32, 16, 90);
		setDefaults();
		particleAnim = sprite.animation;
		state = 1;
		sprite.inUse = true;
		sprite.setVelocity(240, angle);
		sprite.setAcceleration(16, angle);
		sprite.setFriction(0);
		sprite.setColor(65280, 4);
		sprite.setAnimation(animId, true);
	}

	public final void update() {
		// nextPoolSlot runs after acquire, so the next call takes a different pool slot.
		Sprite p = acquire();
		Sprite2D.nextPoolSlot();
		int ang = GameCanvas.randomRange(0, 360);
		// The impulse is impulseBase spread by up to impulseSpread either way. It is only used when
		// particleAnim is set.
		int impulse = impulseBase + GameCanvas.randomRange(-impulseSpread, impulseSpread);
		int x = sprite.getX();
		int y = sprite.getY();
		p.animation = particleAnim;
		p.setColor(16711680, 1);
		p.setAnimation(16, true);
		if (particleAnim == null) {
			p.setPosition(x, y);
			p.setVelocity(0, ang);
			p.setAcceleration(0, ang);
		} else {
			p.setPosition(x, y);
			p.setVelocity(impulse, ang);
			p.setAcceleration(0, ang);
		}
		p.setFriction(0);
		p.setLife(particleLife, particleLimit);
		p.setState(2);
		sprites.addElement(p);
	}

	public final void advance() {
		// The base advance runs only while the main sprite is in use.
		if (sprite == null || sprite.isFree()) {
			return;
		}
		super.advance();
	}

	public final void fire() {
		if (pushForce != 0) {
			if (sprite.getSpeedX() != 0 || sprite.getAccelX() != 0) {
				sprite.addSpeedX(pushForce * GfxUtil.cos(pushAngle) / 100);
			}
			if (sprite.getSpeedY() != 0 || sprite.getAccelY() != 0) {
				sprite.addSpeedY(-pushForce * GfxUtil.sin(pushAngle) / 100);
			}
			// Speeds are kept in sixteenths of a pixel, so they are shifted right by 4 before
			// moving.
			sprite.translate(sprite.getSpeedX() >> 4, sprite.getSpeedY() >> 4);
			return;
		}
	}

	public final void render(Graphics g, int cameraX, int cameraY) {
		// The sprite is drawn only while its life is below the maximum.
		if (sprite.getLife() < sprite.getMaxLife()) {
			Sprite2.setFullClip(g);
			sprite.setAnimation(animId, false);
			sprite.draw(g, cameraX, cameraY, mirrored, visible);
			sprite.update();
		}
	}

	public final void drawSprite(Graphics g, Sprite p, int cameraX, int cameraY) {
		if (p.animation != null) {
			p.setAnimation(16, false);
		}
		p.draw(g, cameraX, cameraY, mirrored, true);
	}
}
