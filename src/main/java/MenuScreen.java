import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends Sprite2D {
	public int speed3;
	public int delay;
	public int cellX;
	public int cellY;

	public MenuScreen() {
		initialize();
	}

	public final void onEvent(int i) {
	}

	private void initialize() {
		sprites = new Vector<Sprite>();
		sprite = new Sprite();
		onFinish();
	}

	private void setDefaults() {
		speed3 = 7;
		delay = 3;
	}

	public final int getLimit() {
		return speed3;
	}

	/**
	 * Clears the spawned particles and restarts the emitter at its fixed speed, acceleration and
	 * color. setDefaults must run before any update uses delay and speed3.
	 */
	public final void onFinish() {
		sprites.removeAllElements();
		int d = direction;
		cellX = 0;
		cellY = -120;
		setFrame(15, 25, 3, 1, 0, 1);
		setOffset(32, 16, 90);
		setDefaults();
		owner = sprite.animation;
		state = 1;
		sprite.looping = true;
		sprite.setVelocity(240, d);
		sprite.setAcceleration(16, d);
		sprite.setFriction(0);
		sprite.setColor(65280, 4);
		sprite.setAnimation(index, true);
	}

	public final void update() {
		// nextPoolSlot runs after acquire, so the next call takes a different pool slot.
		Sprite p = acquire();
		Sprite2D.nextPoolSlot();
		int ang = GameCanvas.randomRange(0, 360);
		// The impulse is offsetX spread by up to offsetY either way. It is only used when owner is
		// set.
		int impulse = offsetX + GameCanvas.randomRange(-offsetY, offsetY);
		int i = sprite.getX();
		int j = sprite.getY();
		p.animation = owner;
		p.setColor(16711680, 1);
		p.setAnimation((short) 16, true);
		if (owner == null) {
			p.setPosition(i, j);
			p.setVelocity(0, ang);
			p.setAcceleration(0, ang);
		} else {
			p.setPosition(i, j);
			p.setVelocity(impulse, ang);
			p.setAcceleration(0, ang);
		}
		p.setFriction(0);
		p.setLife(delay, speed3);
		p.setFrameIndex(2);
		sprites.addElement(p);
	}

	public final void advance() {
		// The base advance runs only once the main sprite is no longer alive.
		if (sprite == null || sprite.isAlive()) {
			return;
		}
		super.advance();
	}

	public final void fire() {
		if (cellX != 0) {
			if (sprite.getSpeedX() != 0 || sprite.getVelocityX() != 0) {
				sprite.addSpeedX(cellX * GfxUtil.cos(cellY) / 100);
			}
			if (sprite.getSpeedY() != 0 || sprite.getVelocityY() != 0) {
				sprite.addSpeedY(-cellX * GfxUtil.sin(cellY) / 100);
			}
			// Speeds are kept in sixteenths of a pixel, so they are shifted right by 4 before
			// moving.
			sprite.translate(sprite.getSpeedX() >> 4, sprite.getSpeedY() >> 4);
			return;
		}
	}

	public final void render(Graphics g, int x, int y) {
		// The sprite is drawn only while its life is below the maximum.
		if (sprite.getLife() < sprite.getMaxLife()) {
			Sprite2.setFullClip(g);
			sprite.setAnimation(index, false);
			sprite.draw(g, x, y, mirrored, super.visible);
			sprite.update();
		}
	}

	public final void drawSprite(Graphics g, Sprite p, int x, int y) {
		if (p.animation != null) {
			p.setAnimation((short) 16, false);
		}
		p.draw(g, x, y, mirrored, true);
	}
}
