#ifdef GL_ES
precision mediump float;
#endif

varying vec4 v_color;
varying vec2 v_texCoords;

uniform sampler2D u_texture;
// The player's health, 1 full and 0 dead.
uniform float hp;

void main() {
    vec4 color = v_color * texture2D(u_texture, v_texCoords);
    // A soft curve that lifts the darks and keeps 1 at 1.
    vec3 mapped = color.rgb * 1.25 / (color.rgb + vec3(0.25));
    // As hp falls the world fades toward dark red.
    vec3 hurt = vec3(0.5, 0.0, 0.0) * dot(mapped, vec3(1.0 / 3.0));
    gl_FragColor = vec4(mix(hurt, mapped, clamp(hp, 0.0, 1.0)), color.a);
}
